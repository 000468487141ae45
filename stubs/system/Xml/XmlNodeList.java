// Small replacement for the .NET type System.Xml.XmlNodeList: only the members this project calls.
// Lists the element children of a node as they are at the time of the call.
package system.Xml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import system.Collections.ArrayList;
import system.Collections.IEnumerator;

public class XmlNodeList {
    private final XmlDocument m_owner;
    private final Node m_parent;

    XmlNodeList(XmlDocument owner, Node parent) {
        m_owner = owner;
        m_parent = parent;
    }

    public IEnumerator GetEnumerator() {
        ArrayList items = new ArrayList();
        for (Node child = m_parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                items.Add(new XmlElement(m_owner, (Element) child));
            }
        }
        return items.GetEnumerator();
    }
}
