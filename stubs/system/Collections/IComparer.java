// Small replacement for the .NET type System.Collections.IComparer: only the members this project calls.
package system.Collections;

public interface IComparer {
    int Compare(Object x, Object y);
}
