package com.fr.stable.collections.map;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map from long keys to values, in the order the keys were first put.
 */
public class LongMap {

    private final LinkedHashMap<Long, Object> map = new LinkedHashMap<Long, Object>();

    public Object get(long key) {
        // A missing key and a key put with null both give null.
        return map.get(key);
    }

    public Object put(long key, Object value) {
        // An existing key keeps its place in the order. The old value is given back, or null when
        // there was none.
        Object old = map.put(key, value);
        return old;
    }

    public void clear() {
        map.clear();
    }

    /**
     * The entries, each with its key and value.
     */
    public Iterator<Entry> iterator() {
        final Iterator<Map.Entry<Long, Object>> it = map.entrySet().iterator();
        // The map must not be changed by put or clear while iterating; the iterator then throws
        // ConcurrentModificationException.
        return new Iterator<Entry>() {
            public boolean hasNext() {
                return it.hasNext();
            }

            public Entry next() {
                Map.Entry<Long, Object> e = it.next();
                // Each entry is a new snapshot of the key and value.
                return new Entry(e.getKey(), e.getValue());
            }

            public void remove() {
                it.remove();
            }
        };
    }

    /**
     * A key and its value.
     */
    public static class Entry {
        public final long key;
        public final Object value;

        public Entry(long key, Object value) {
            this.key = key;
            this.value = value;
        }
    }
}
