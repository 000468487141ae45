package Siteview;

import system.Collections.IEnumerator;
import system.Xml.XmlDocument;
import system.Xml.XmlElement;

public class XmlUtils
{
    private XmlUtils()
    {
    }

    /**
     * The document element itself when it has that name, else its first descendant of that name.
     */
    public static XmlElement GetElementAsElement(XmlDocument doc, String strName)
    {
        XmlElement root = doc.get_DocumentElement();
        if (root.get_Name().equals(strName))
        {
            return root;
        }
        return GetElementAsElement(root, strName);
    }

    /**
     * First descendant element of that name, depth first, or null.
     */
    public static XmlElement GetElementAsElement(XmlElement element, String strName)
    {
        IEnumerator it = element.get_ChildNodes().GetEnumerator();
        while (it.MoveNext())
        {
            XmlElement child = (XmlElement) it.get_Current();
            XmlElement found = child.get_Name().equals(strName) ? child : GetElementAsElement(child, strName);
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    public static String GetElementAsString(XmlElement element, String strName)
    {
        XmlElement found = GetElementAsElement(element, strName);
        return (found == null) ? "" : found.get_InnerText();
    }
}
