// Small replacement for the .NET type System.Collections.IDictionary: only the members this project calls.
// Enumerating an IDictionary gives its values.
package system.Collections;

public interface IDictionary extends ICollection {
    Object get_Item(Object key);
}
