// Small replacement for the .NET type System.IO.StringWriter: only the members this project calls.
package system.IO;

public class StringWriter extends TextWriter {
    public StringWriter() {
        super(new java.io.StringWriter());
    }

    @Override
    public String toString() {
        return get_Writer().toString();
    }
}
