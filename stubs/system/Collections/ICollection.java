// Small replacement for the .NET type System.Collections.ICollection: only the members this project calls.
package system.Collections;

public interface ICollection {
    int get_Count();

    IEnumerator GetEnumerator();
}
