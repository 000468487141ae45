/*
 * Scope categories are single bits, 0x10, 0x20 and 0x40, and are mapped to and from their XML
 * names. A combined value such as 0x30 matches no case and becomes "". Names compare without
 * regard to case.
 */
package Siteview.Xml;

import clr.System.StringStaticWrapper;

/**
 * Scope categories of application definitions and their XML names.
 */
public class XmlScope
{
    public static final int Global = 0x10;
    public static final int Team = 0x20;
    public static final int User = 0x40;

    private XmlScope()
    {
    }

    /**
     * For example, User (0x40) gives "User"; any value other than the three constants gives "".
     */
    public static String CategoryToXmlCategory(int nCategory)
    {
        switch (nCategory)
        {
            case Global:
                return "Global";
            case Team:
                return "Team";
            case User:
                return "User";
            default:
                return "";
        }
    }

    /**
     * "team" gives Team (0x20), which maps back to "Team". An unknown or empty name gives 0, which
     * matches no constant.
     */
    public static int XmlCategoryToCategory(String strCategory)
    {
        if (StringStaticWrapper.Compare(strCategory, "Team", true) == 0)
        {
            return Team;
        }
        if (StringStaticWrapper.Compare(strCategory, "User", true) == 0)
        {
            return User;
        }
        return (StringStaticWrapper.Compare(strCategory, "Global", true) == 0) ? Global : 0;
    }
}
