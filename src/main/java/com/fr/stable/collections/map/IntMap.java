package com.fr.stable.collections.map;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map from int keys to values, in the order the keys were first put. size is the count of
 * the keys.
 */
public class IntMap<V> {

    /**
     * Public; put, clear and removal through the iterator keep it equal to the map's size.
     */
    public int size;
    private final LinkedHashMap<Integer, V> map = new LinkedHashMap<Integer, V>();

    public V get(int key) {
        // A missing key and a key put with null both give null.
        return map.get(key);
    }

    public V put(int key, V value) {
        // An existing key gets its new value but keeps its first place in the order.
        V old = map.put(key, value);
        size = map.size();
        return old;
    }

    public void clear() {
        map.clear();
        size = 0;
    }

    /**
     * The entries, each with its key and value.
     */
    public Iterator<Entry<V>> iterator() {
        final Iterator<Map.Entry<Integer, V>> it = map.entrySet().iterator();
        return new Iterator<Entry<V>>() {
            public boolean hasNext() {
                return it.hasNext();
            }

            public Entry<V> next() {
                Map.Entry<Integer, V> e = it.next();
                // Each entry is a new snapshot; its value does not follow later puts.
                return new Entry<V>(e.getKey(), e.getValue());
            }

            public void remove() {
                it.remove();
                // Brings size back in step after a removal through the iterator.
                size = map.size();
            }
        };
    }

    /**
     * A key and its value.
     */
    public static class Entry<V> {
        public final int key;
        public final V value;

        public Entry(int key, V value) {
            this.key = key;
            this.value = value;
        }
    }
}
