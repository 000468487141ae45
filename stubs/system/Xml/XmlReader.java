// Small replacement for the .NET type System.Xml.XmlReader: only the members this project calls.
package system.Xml;

import system.IO.TextReader;

public class XmlReader {
    private final TextReader m_reader;

    public XmlReader(TextReader reader) {
        m_reader = reader;
    }

    public TextReader get_TextReader() {
        return m_reader;
    }
}
