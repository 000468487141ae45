package Siteview;

import java.io.InputStream;

import system.Reflection.Assembly;

public class ResourceUtils
{
    private ResourceUtils()
    {
    }

    /**
     * Reads "<strName>.resx" beside the assembly's class; null when there is none.
     */
    public static ResxReader GetNamedResourceManager(String strName, Assembly assembly)
    {
        InputStream stream = assembly.GetManifestResourceStream(strName + ".resx");
        return (stream == null) ? null : new ResxReader(stream);
    }
}
