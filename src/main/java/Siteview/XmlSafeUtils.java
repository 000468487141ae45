/*
 * Reads an attribute into the first slot of a one-element array, which stands in for an out
 * parameter.
 */
package Siteview;

import system.Xml.XmlElement;

public class XmlSafeUtils
{
    private XmlSafeUtils()
    {
    }

    /**
     * Gives "" for a missing attribute.
     */
    public static void SafeGetAttribute(XmlElement element, String strName, String[] strValue)
    {
        strValue[0] = element.GetAttribute(strName);
    }
}
