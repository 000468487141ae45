// Small replacement for the .NET type System.Xml.XmlElement: only the members this project calls.
package system.Xml;

import java.io.StringReader;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class XmlElement {
    private final XmlDocument m_owner;
    private final Element m_element;

    XmlElement(XmlDocument owner, Element element) {
        m_owner = owner;
        m_element = element;
    }

    public String GetAttribute(String strName) {
        return m_element.getAttribute(strName);
    }

    public String get_Name() {
        return m_element.getTagName();
    }

    /**
     * Lists only element children, where .NET ChildNodes also lists text, comment and other nodes.
     */
    public XmlNodeList get_ChildNodes() {
        return new XmlNodeList(m_owner, m_element);
    }

    public String get_InnerXml() {
        StringBuilder text = new StringBuilder();
        for (Node child = m_element.getFirstChild(); child != null; child = child.getNextSibling()) {
            text.append(XmlDocument.Serialize(child));
        }
        return text.toString();
    }

    // The fragment may hold several top-level nodes, so it is parsed inside a wrapper element.
    public void set_InnerXml(String strXml) {
        // A malformed fragment throws system.Exception rather than the XmlException .NET throws.
        Document fragment = XmlDocument.Parse(new InputSource(
            new StringReader("<wrapper>" + (strXml == null ? "" : strXml) + "</wrapper>")));
        RemoveChildren();
        Document target = m_element.getOwnerDocument();
        for (Node child = fragment.getDocumentElement().getFirstChild(); child != null; child = child.getNextSibling()) {
            m_element.appendChild(target.importNode(child, true));
        }
    }

    public String get_InnerText() {
        return m_element.getTextContent();
    }

    public XmlDocument get_OwnerDocument() {
        return m_owner;
    }

    public void AppendChild(XmlElement child) {
        m_element.appendChild(child.m_element);
    }

    private void RemoveChildren() {
        while (m_element.getFirstChild() != null) {
            m_element.removeChild(m_element.getFirstChild());
        }
    }
}
