package Siteview;

/**
 * Version attributes in "major.minor" form.
 */
public class XmlReaderUtils
{
    private XmlReaderUtils()
    {
    }

    public static String GetStringFromVersion(int nMajor, int nMinor)
    {
        return nMajor + "." + nMinor;
    }

    /**
     * A part that is missing or not a number reads as 0.
     */
    public static void GetVersionFromString(String strVersion, Integer[] nMajor, Integer[] nMinor)
    {
        String[] parts = strVersion.split("\\.", 2);
        nMajor[0] = ParsePart(parts[0]);
        nMinor[0] = (parts.length > 1) ? ParsePart(parts[1]) : 0;
    }

    private static int ParsePart(String strPart)
    {
        try
        {
            return Integer.parseInt(strPart.trim());
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }
}
