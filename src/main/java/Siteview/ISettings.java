package Siteview;

/**
 * A single lookup of a named string setting, with a fallback the caller supplies.
 */
public interface ISettings
{
    String GetSetting(String strName, String strDefault);
}
