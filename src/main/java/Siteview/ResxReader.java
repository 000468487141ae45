/*
 * Parses the whole .resx stream in the constructor into a name-to-text table, so GetString is a
 * plain lookup afterwards. Only direct children of the document element named data are kept.
 */
package Siteview;

import java.io.InputStream;

import system.Collections.Hashtable;
import system.Collections.IEnumerator;
import system.IO.Stream;
import system.Resources.MissingManifestResourceException;
import system.Xml.XmlDocument;
import system.Xml.XmlElement;

/**
 * The strings of one .resx file: each <data name="Key"><value>text</value></data>.
 */
public class ResxReader
{
    private Hashtable m_htStrings = new Hashtable();

    public ResxReader(InputStream stream)
    {
        XmlDocument doc = new XmlDocument();
        doc.Load(new Stream(stream));
        IEnumerator it = doc.get_DocumentElement().get_ChildNodes().GetEnumerator();
        while (it.MoveNext())
        {
            XmlElement data = (XmlElement) it.get_Current();
            if (data.get_Name().equals("data"))
            {
                // The value element is found depth-first under data, and a data entry without one
                // maps to an empty string rather than being skipped.
                this.m_htStrings.set_Item(data.GetAttribute("name"), XmlUtils.GetElementAsString(data, "value"));
            }
        }
    }

    public String GetString(String strName)
    {
        String str = (String) this.m_htStrings.get_Item(strName);
        if (str == null)
        {
            // An unknown key throws instead of returning null, so callers never see a null
            // message.
            throw new MissingManifestResourceException(strName);
        }
        return str;
    }
}
