/*
 * Loads settings.properties from the classpath root once, in the constructor, and answers every
 * lookup from that in-memory copy. A key that is absent returns the caller's default. An
 * IOException while loading becomes a SiteviewException with source "FileSettings".
 */
package Siteview;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The settings shipped in settings.properties on the classpath.
 */
public class FileSettings implements ISettings
{
    private Properties m_props = new Properties();

    public FileSettings()
    {
        try (InputStream stream = FileSettings.class.getResourceAsStream("/settings.properties"))
        {
            this.m_props.load(stream);
        }
        catch (IOException e)
        {
            throw new SiteviewException(e.getMessage(), "FileSettings", e);
        }
    }

    public String GetSetting(String strName, String strDefault)
    {
        return this.m_props.getProperty(strName, strDefault);
    }
}
