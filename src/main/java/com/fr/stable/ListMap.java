package com.fr.stable;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A map that keeps the order in which its keys were first put, and gives its values by index.
 */
public class ListMap<K, V> extends AbstractMap<K, V> {

    /**
     * keys holds each key of map exactly once, in the order it was first put; map holds the
     * values.
     */
    private List<K> keys;
    private Map<K, V> map;

    public ListMap() {
        this(16);
    }

    public ListMap(int initialCapacity) {
        keys = new ArrayList<K>(initialCapacity);
        map = new HashMap<K, V>(initialCapacity);
    }

    public V put(K key, V value) {
        // Putting a key again keeps its place and only replaces the value.
        if (!map.containsKey(key)) {
            keys.add(key);
        }
        return map.put(key, value);
    }

    public V get(Object key) {
        return map.get(key);
    }

    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    public V remove(Object key) {
        // A missing key returns null here without scanning the list.
        if (!map.containsKey(key)) {
            return null;
        }
        // The key is typed Object, so List.remove(Object) is chosen, never removal by index, even
        // for Integer keys. Takes time linear in the size.
        keys.remove(key);
        return map.remove(key);
    }

    public void clear() {
        keys.clear();
        map.clear();
    }

    public int size() {
        return keys.size();
    }

    /**
     * The value of the key put at index (in the order of putting).
     */
    public V getByIndex(int index) {
        // An index outside 0 to size() - 1 throws IndexOutOfBoundsException.
        return map.get(keys.get(index));
    }

    public Set<Map.Entry<K, V>> entrySet() {
        return new AbstractSet<Map.Entry<K, V>>() {
            public int size() {
                return keys.size();
            }

            public Iterator<Map.Entry<K, V>> iterator() {
                final Iterator<K> it = keys.iterator();
                return new Iterator<Map.Entry<K, V>>() {
                    private K last;

                    public boolean hasNext() {
                        return it.hasNext();
                    }

                    public Map.Entry<K, V> next() {
                        last = it.next();
                        final K key = last;
                        // Holds the value of the moment it was read; setValue writes through to
                        // the map.
                        return new AbstractMap.SimpleEntry<K, V>(key, map.get(key)) {
                            public V setValue(V value) {
                                super.setValue(value);
                                return map.put(key, value);
                            }
                        };
                    }

                    // The key iterator removes first, so a remove without next throws before the
                    // map is touched.
                    public void remove() {
                        it.remove();
                        map.remove(last);
                    }
                };
            }
        };
    }
}
