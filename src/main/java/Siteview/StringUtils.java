package Siteview;

public class StringUtils
{
    private StringUtils()
    {
    }

    public static boolean IsEmpty(String str)
    {
        return (str == null) || (str.length() == 0);
    }

    /**
     * The first nLength characters, or the whole string when it is shorter.
     */
    public static String Left(String str, Integer nLength)
    {
        return (str.length() <= nLength) ? str : str.substring(0, nLength);
    }

    /**
     * Replaces every "{TOKEN}" in strText with strValue.
     */
    public static String SetToken(String strText, String strToken, String strValue)
    {
        return strText.replace("{" + strToken + "}", (strValue == null) ? "" : strValue);
    }
}
