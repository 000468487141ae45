// Small replacement for the .NET type System.IO.TextWriter: only the members this project calls.
package system.IO;

import java.io.IOException;
import java.io.Writer;

public class TextWriter {
    private final Writer m_writer;

    public TextWriter(Writer writer) {
        m_writer = writer;
    }

    public Writer get_Writer() {
        return m_writer;
    }

    public void Flush() {
        try {
            m_writer.flush();
        } catch (IOException e) {
            throw new system.Exception(e.getMessage(), e);
        }
    }
}
