// Small replacement for the .NET type System.Xml.XmlDeclaration: only the members this project calls.
package system.Xml;

public class XmlDeclaration {
    private final String m_text;

    XmlDeclaration(String version, String encoding, String standalone) {
        String text = "<?xml version=\"" + version + "\"";
        if (encoding != null && !encoding.isEmpty()) {
            text += " encoding=\"" + encoding + "\"";
        }
        if (standalone != null && !standalone.isEmpty()) {
            text += " standalone=\"" + standalone + "\"";
        }
        m_text = text + "?>";
    }

    String get_OuterXml() {
        return m_text;
    }
}
