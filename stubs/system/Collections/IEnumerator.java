// Small replacement for the .NET type System.Collections.IEnumerator: only the members this project calls.
package system.Collections;

public interface IEnumerator {
    boolean MoveNext();

    Object get_Current();
}
