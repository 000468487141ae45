// Small replacement for the .NET type System.Text.StringBuilder: only the members this project calls.
package system.Text;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringBuilder {
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{(\\d+)\\}");

    private final java.lang.StringBuilder m_text = new java.lang.StringBuilder();

    public StringBuilder() {
    }

    // Replaces {0}, {1}, ... with the arguments ("" for null).
    public StringBuilder AppendFormat(String strFormat, Object... args) {
        m_text.append(PLACEHOLDER.matcher(strFormat).replaceAll(m -> {
            Object arg = args[Integer.parseInt(m.group(1))];
            return Matcher.quoteReplacement(arg == null ? "" : String.valueOf(arg));
        }));
        return this;
    }

    @Override
    public String toString() {
        return m_text.toString();
    }
}
