package Siteview;

/**
 * Names the classpath resource that holds an internal definition's XML.
 */
public class ResourceInfo
{
    private String m_strPath;

    public ResourceInfo(String strPath)
    {
        this.m_strPath = strPath;
    }

    public String get_Path()
    {
        return this.m_strPath;
    }
}
