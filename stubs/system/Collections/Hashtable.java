// Small replacement for the .NET type System.Collections.Hashtable: only the members this project calls.
// Keeps insertion order; Values, Keys and enumeration work on snapshots, so the table may change meanwhile.
package system.Collections;

import java.util.LinkedHashMap;

/**
 * Enumeration yields the values, where the .NET Hashtable enumerator yields DictionaryEntry
 * key-value pairs.
 */
public class Hashtable implements IDictionary {
    private final LinkedHashMap<Object, Object> m_map;

    public Hashtable() {
        m_map = new LinkedHashMap<>();
    }

    public Hashtable(Hashtable other) {
        m_map = new LinkedHashMap<>(other.m_map);
    }

    public void Add(Object key, Object value) {
        if (m_map.containsKey(key)) {
            // Throws system.Exception, where .NET throws ArgumentException; a null key is also
            // accepted here, while .NET throws ArgumentNullException.
            throw new system.Exception("An item with the same key has already been added: " + key);
        }
        m_map.put(key, value);
    }

    public Object get_Item(Object key) {
        return m_map.get(key);
    }

    public void set_Item(Object key, Object value) {
        m_map.put(key, value);
    }

    public void Remove(Object key) {
        m_map.remove(key);
    }

    public boolean Contains(Object key) {
        return m_map.containsKey(key);
    }

    public boolean ContainsKey(Object key) {
        return m_map.containsKey(key);
    }

    public void Clear() {
        m_map.clear();
    }

    public int get_Count() {
        return m_map.size();
    }

    public ICollection get_Values() {
        ArrayList values = new ArrayList();
        for (Object value : m_map.values()) {
            values.Add(value);
        }
        return values;
    }

    public ICollection get_Keys() {
        ArrayList keys = new ArrayList();
        for (Object key : m_map.keySet()) {
            keys.Add(key);
        }
        return keys;
    }

    public IEnumerator GetEnumerator() {
        return get_Values().GetEnumerator();
    }
}
