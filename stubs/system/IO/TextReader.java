// Small replacement for the .NET type System.IO.TextReader: only the members this project calls.
package system.IO;

import java.io.Reader;

public class TextReader {
    private final Reader m_reader;

    public TextReader(Reader reader) {
        m_reader = reader;
    }

    public Reader get_Reader() {
        return m_reader;
    }
}
