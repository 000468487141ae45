/*
 * Looks up localized strings from the "Default" resource reader, which get_Default creates on
 * first use and then caches in a static field.
 */
package Siteview.DefinitionTransformation;

import Siteview.ResourceUtils;
import Siteview.ResxReader;

import system.Reflection.Assembly;
import system.Resources.MissingManifestResourceException;

class Res
{
    // Fields
    private static ResxReader m_defaultResources;

    // Methods
    private Res()
    {
    }

    public static String GetExceptionString(String strResourceId)
    {
        // Falls back to the resource ID itself when there is no reader or the lookup throws
        // MissingManifestResourceException.
        String str = strResourceId;
        ResxReader manager = get_Default();
        if (manager != null)
        {
            try
            {
                str = manager.GetString(strResourceId);
            }
            catch (MissingManifestResourceException unused)
            {
            }
        }
        return str;
    }

    // Properties
    public static ResxReader get_Default()
    {
        if (m_defaultResources == null)
        {
            m_defaultResources = ResourceUtils.GetNamedResourceManager("Default", Assembly.GetCallingAssembly());
        }
        return m_defaultResources;
    }
}
