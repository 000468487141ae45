// Small replacement for the .NET type System.Reflection.Assembly: only the members this project calls.
// An "assembly" here is the class that called the method asking for it; resources resolve beside that class.
package system.Reflection;

import java.io.InputStream;
import java.util.List;
import java.util.stream.Collectors;

public class Assembly {
    private final Class<?> m_type;

    private Assembly(Class<?> type) {
        m_type = type;
    }

    public static Assembly GetCallingAssembly() {
        // frame 0 = this method, 1 = the method calling it, 2 = that method's caller
        List<StackWalker.StackFrame> frames = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
            .walk(s -> s.limit(3).collect(Collectors.toList()));
        return new Assembly(frames.get(frames.size() - 1).getDeclaringClass());
    }

    public InputStream GetManifestResourceStream(String strName) {
        return m_type.getResourceAsStream(strName);
    }
}
