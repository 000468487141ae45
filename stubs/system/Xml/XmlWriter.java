// Small replacement for the .NET type System.Xml.XmlWriter: only the members this project calls.
package system.Xml;

public abstract class XmlWriter {
    public abstract void WriteStartElement(String strName);

    public abstract void WriteAttributeString(String strName, String strValue);

    public abstract void WriteString(String strText);

    public abstract void WriteRaw(String strData);

    public abstract void WriteEndElement();

    public abstract void Flush();
}
