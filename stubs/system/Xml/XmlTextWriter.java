// Small replacement for the .NET type System.Xml.XmlTextWriter: only the members this project calls.
// Streams XML text to a TextWriter: no indentation, no declaration.
package system.Xml;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import system.IO.TextWriter;

public class XmlTextWriter extends XmlWriter {
    private final TextWriter m_writer;
    private final Deque<String> m_openElements = new ArrayDeque<>();
    private boolean m_startTagPending;

    public XmlTextWriter(TextWriter writer) {
        m_writer = writer;
    }

    public void WriteStartElement(String strName) {
        CloseStartTag();
        Write("<" + strName);
        m_openElements.push(strName);
        m_startTagPending = true;
    }

    /**
     * Nothing checks that a start tag is still open, so after content the attribute text lands in
     * the content, where .NET throws InvalidOperationException.
     */
    public void WriteAttributeString(String strName, String strValue) {
        String value = strValue == null ? "" : strValue;
        Write(" " + strName + "=\"" + Escape(value).replace("\"", "&quot;") + "\"");
    }

    public void WriteString(String strText) {
        CloseStartTag();
        if (strText != null) {
            Write(Escape(strText));
        }
    }

    public void WriteRaw(String strData) {
        CloseStartTag();
        if (strData != null) {
            Write(strData);
        }
    }

    /**
     * With no element open, pop throws NoSuchElementException, where .NET throws
     * InvalidOperationException.
     */
    public void WriteEndElement() {
        String name = m_openElements.pop();
        if (m_startTagPending) {
            m_startTagPending = false;
            Write(" />");
        } else {
            Write("</" + name + ">");
        }
    }

    public void Flush() {
        m_writer.Flush();
    }

    private void CloseStartTag() {
        if (m_startTagPending) {
            m_startTagPending = false;
            Write(">");
        }
    }

    private static String Escape(String strText) {
        return strText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private void Write(String strText) {
        try {
            m_writer.get_Writer().write(strText);
        } catch (IOException e) {
            throw new system.Exception(e.getMessage(), e);
        }
    }
}
