// Small replacement for the static members of the .NET type System.String: only the members this project calls.
package clr.System;

public final class StringStaticWrapper {
    private StringStaticWrapper() {
    }

    public static int Compare(String a, String b) {
        return Compare(a, b, false);
    }

    public static int Compare(String a, String b, boolean bIgnoreCase) {
        if (a == null) {
            return b == null ? 0 : -1;
        }
        if (b == null) {
            return 1;
        }
        return Integer.signum(bIgnoreCase ? a.compareToIgnoreCase(b) : a.compareTo(b));
    }
}
