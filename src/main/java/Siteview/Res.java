package Siteview;

import system.Reflection.Assembly;

/**
 * The strings of Default.resx beside this class, for messages of the Siteview packages.
 */
public class Res
{
    private static ResxReader m_defaultResources;

    private Res()
    {
    }

    public static ResxReader get_Default()
    {
        if (m_defaultResources == null)
        {
            m_defaultResources = Load();
        }
        return m_defaultResources;
    }

    // Called from this class, so the calling assembly is this class's own.
    private static ResxReader Load()
    {
        return ResourceUtils.GetNamedResourceManager("Default", Assembly.GetCallingAssembly());
    }
}
