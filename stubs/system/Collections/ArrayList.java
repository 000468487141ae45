// Small replacement for the .NET type System.Collections.ArrayList: only the members this project calls.
package system.Collections;

import java.util.Iterator;

/**
 * Keeps its items in a java.util.ArrayList, whose Sort is stable, unlike the unstable .NET sort;
 * Current gives null outside the items, where .NET throws InvalidOperationException.
 */
public class ArrayList implements ICollection {
    private final java.util.ArrayList<Object> m_items = new java.util.ArrayList<>();

    public ArrayList() {
    }

    public void Add(Object value) {
        m_items.add(value);
    }

    public boolean Contains(Object value) {
        return m_items.contains(value);
    }

    public void Clear() {
        m_items.clear();
    }

    public void Sort(IComparer comparer) {
        m_items.sort(comparer::Compare);
    }

    public int get_Count() {
        return m_items.size();
    }

    public Object get_Item(int index) {
        return m_items.get(index);
    }

    public IEnumerator GetEnumerator() {
        return new Enumerator(m_items.iterator());
    }

    private static final class Enumerator implements IEnumerator {
        private final Iterator<Object> m_iterator;
        private Object m_current;

        Enumerator(Iterator<Object> iterator) {
            m_iterator = iterator;
        }

        public boolean MoveNext() {
            boolean bHasNext = m_iterator.hasNext();
            m_current = bHasNext ? m_iterator.next() : null;
            return bHasNext;
        }

        public Object get_Current() {
            return m_current;
        }
    }
}
