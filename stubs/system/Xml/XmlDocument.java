// Small replacement for the .NET type System.Xml.XmlDocument: only the members this project calls.
// Loading drops whitespace-only text nodes (as .NET does when PreserveWhitespace is false).
package system.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import system.IO.Stream;
import system.IO.TextReader;
import system.IO.TextWriter;

public class XmlDocument {
    private Document m_document;
    private XmlDeclaration m_declaration;

    public XmlDocument() {
        m_document = NewBuilder().newDocument();
    }

    public void Load(String strFileName) {
        try (InputStream in = Files.newInputStream(Paths.get(strFileName))) {
            Load(new InputSource(in));
        } catch (IOException e) {
            throw new system.Exception(e.getMessage(), e);
        }
    }

    public void Load(Stream stream) {
        Load(new InputSource(stream.get_InputStream()));
    }

    public void Load(TextReader reader) {
        Load(new InputSource(reader.get_Reader()));
    }

    public void Load(XmlReader reader) {
        Load(reader.get_TextReader());
    }

    public void LoadXml(String strXml) {
        Load(new InputSource(new StringReader(strXml)));
    }

    // A loaded document has no recorded declaration.
    private void Load(InputSource source) {
        m_document = Parse(source);
        m_declaration = null;
    }

    public XmlElement get_DocumentElement() {
        Element root = m_document.getDocumentElement();
        return root == null ? null : new XmlElement(this, root);
    }

    public XmlElement CreateElement(String strName) {
        return new XmlElement(this, m_document.createElement(strName));
    }

    public XmlDeclaration CreateXmlDeclaration(String strVersion, String strEncoding, String strStandalone) {
        return new XmlDeclaration(strVersion, strEncoding, strStandalone);
    }

    // A declaration can only precede the root element, so inserting one just records it.
    public void InsertBefore(XmlDeclaration declaration, XmlElement refChild) {
        m_declaration = declaration;
    }

    public String get_OuterXml() {
        String body = Serialize(m_document);
        return m_declaration == null ? body : m_declaration.get_OuterXml() + body;
    }

    /**
     * Always writes UTF-8, whatever encoding the recorded declaration names, where .NET encodes
     * the file as the declaration says.
     */
    public void Save(String strFileName) {
        try {
            Files.writeString(Paths.get(strFileName), get_OuterXml(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new system.Exception(e.getMessage(), e);
        }
    }

    public void Save(Stream stream) {
        try {
            OutputStream out = stream.get_OutputStream();
            out.write(get_OuterXml().getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException e) {
            throw new system.Exception(e.getMessage(), e);
        }
    }

    public void Save(TextWriter writer) {
        try {
            writer.get_Writer().write(get_OuterXml());
            writer.get_Writer().flush();
        } catch (IOException e) {
            throw new system.Exception(e.getMessage(), e);
        }
    }

    public void Save(XmlWriter writer) {
        writer.WriteRaw(get_OuterXml());
        writer.Flush();
    }

    static Document Parse(InputSource source) {
        try {
            Document document = NewBuilder().parse(source);
            RemoveWhitespace(document);
            return document;
        } catch (SAXException | IOException e) {
            throw new system.Exception(e.getMessage(), e);
        }
    }

    /**
     * Empty elements come out as <a/>, while .NET writes <a />.
     */
    static String Serialize(Node node) {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.setOutputProperty(OutputKeys.INDENT, "no");
            java.io.StringWriter text = new java.io.StringWriter();
            transformer.transform(new DOMSource(node), new StreamResult(text));
            return text.toString();
        } catch (TransformerException e) {
            throw new system.Exception(e.getMessage(), e);
        }
    }

    /**
     * The factory is left at its default of not being namespace-aware, while the .NET XmlDocument
     * processes namespaces.
     */
    private static DocumentBuilder NewBuilder() {
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // stops the parser printing "[Fatal Error]" to stderr; fatal errors are still thrown
            builder.setErrorHandler(new DefaultHandler());
            return builder;
        } catch (ParserConfigurationException e) {
            throw new system.Exception(e.getMessage(), e);
        }
    }

    private static void RemoveWhitespace(Node node) {
        Node child = node.getFirstChild();
        while (child != null) {
            Node next = child.getNextSibling();
            if (child.getNodeType() == Node.TEXT_NODE && IsWhitespace(child.getNodeValue())) {
                node.removeChild(child);
            } else if (child.getNodeType() == Node.ELEMENT_NODE) {
                RemoveWhitespace(child);
            }
            child = next;
        }
    }

    private static boolean IsWhitespace(String strText) {
        for (int i = 0; i < strText.length(); i++) {
            char c = strText.charAt(i);
            if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
                return false;
            }
        }
        return true;
    }
}
