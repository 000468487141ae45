// Small replacement for the .NET type System.IO.Stream: only the members this project calls.
// Wraps a java InputStream (for reading) or OutputStream (for writing).
package system.IO;

import java.io.InputStream;
import java.io.OutputStream;

public class Stream {
    private final InputStream m_inputStream;
    private final OutputStream m_outputStream;

    public Stream(InputStream inputStream) {
        m_inputStream = inputStream;
        m_outputStream = null;
    }

    public Stream(OutputStream outputStream) {
        m_inputStream = null;
        m_outputStream = outputStream;
    }

    public InputStream get_InputStream() {
        return m_inputStream;
    }

    public OutputStream get_OutputStream() {
        return m_outputStream;
    }
}
