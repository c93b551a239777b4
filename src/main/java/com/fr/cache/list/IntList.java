package com.fr.cache.list;

import java.util.Arrays;

/**
 * A growing list of ints.
 */
public class IntList {

    private static final int MAX_CACHED_RANGE = 4096;
    private static volatile int[] rangeCache = new int[0];

    private int[] data;
    private int size;

    public IntList() {
        this(10);
    }

    public IntList(int capacity) {
        // At least 1, so doubling always grows the array.
        data = new int[Math.max(1, capacity)];
    }

    private void ensureCapacity(int minCapacity) {
        if (minCapacity > data.length) {
            // Doubles, or takes the needed size when larger: full at 10, add gives 20; adding 25
            // to 10 gives 35.
            data = Arrays.copyOf(data, Math.max(minCapacity, data.length * 2));
        }
    }

    /**
     * Adds an int at the end.
     */
    public void add(int value) {
        ensureCapacity(size + 1);
        data[size++] = value;
    }

    /**
     * Adds all ints of the other list at the end.
     */
    public void addAll(IntList other) {
        if (other == null) {
            return;
        }
        ensureCapacity(size + other.size);
        System.arraycopy(other.data, 0, data, size, other.size);
        size += other.size;
    }

    public int get(int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        }
        return data[index];
    }

    public int size() {
        return size;
    }

    /**
     * Sets the int at index.
     */
    public void set(int index, int value) {
        get(index);
        // The get call above checks the index; set and remove throw IndexOutOfBoundsException
        // outside 0..size-1.
        data[index] = value;
    }

    /**
     * Removes the int at index; the later ones move up.
     */
    public void remove(int index) {
        get(index);
        System.arraycopy(data, index + 1, data, index, size - index - 1);
        // The old last slot keeps its value but lies beyond size.
        size--;
    }

    public void clear() {
        // Keeps the capacity.
        size = 0;
    }

    /**
     * The first index of the value, -1 when it is not there.
     */
    public int indexOf(int value) {
        for (int i = 0; i < size; i++) {
            if (data[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Whether the list holds the value.
     */
    public boolean contain(int value) {
        return indexOf(value) >= 0;
    }

    /**
     * Sorts the ints in ascending order.
     */
    public void sort() {
        // Only the first size entries are sorted.
        Arrays.sort(data, 0, size);
    }

    /**
     * Removes the repeated ints, keeping the first of each.
     */
    public void removeEqual() {
        // Quadratic, keeps first-seen order: [3, 1, 3, 2, 1] becomes [3, 1, 2].
        int kept = 0;
        for (int i = 0; i < size; i++) {
            boolean seen = false;
            for (int j = 0; j < kept; j++) {
                if (data[j] == data[i]) {
                    seen = true;
                    break;
                }
            }
            if (!seen) {
                data[kept++] = data[i];
            }
        }
        size = kept;
    }

    /**
     * The ints as a new array.
     */
    public int[] toArray() {
        return Arrays.copyOf(data, size);
    }

    /**
     * The list 0, 1, ..., count - 1.
     */
    public static int[] range(int count) {
        int[] result = new int[Math.max(0, count)];
        for (int i = 0; i < result.length; i++) {
            result[i] = i;
        }
        return result;
    }

    /**
     * Like range; the arrays of counts up to MAX_CACHED_RANGE are copied from one kept array of
     * indexes.
     */
    public static int[] getRangeFromCache(int count) {
        // Zero or negative count gives an empty array.
        if (count <= 0) {
            return new int[0];
        }
        if (count > MAX_CACHED_RANGE) {
            return range(count);
        }
        int[] cache = rangeCache;
        if (cache.length < count) {
            // Grows by doubling up to 4096: with a cache of 5, count 8 builds range(10). The array
            // is filled before it is published.
            cache = range(Math.max(count, Math.min(MAX_CACHED_RANGE, cache.length * 2)));
            rangeCache = cache;
        }
        // A copy, so callers may change the result without touching the cache.
        return Arrays.copyOf(cache, count);
    }

    /**
     * A new list with the ints of the list in reverse order.
     */
    public static IntList reverse(IntList list) {
        IntList result = new IntList(list.size);
        for (int i = list.size - 1; i >= 0; i--) {
            result.add(list.data[i]);
        }
        return result;
    }

    /**
     * The decimal ints of a text like "1,2,5" (the parts are trimmed; empty parts are skipped).
     */
    public static int[] toIntArrayDecimal(String text, char separator) {
        return toIntListDecimal(text, separator).toArray();
    }

    /**
     * The decimal ints of a text like "1,2,5" as a list.
     */
    public static IntList toIntListDecimal(String text, char separator) {
        IntList list = new IntList();
        if (text == null) {
            return list;
        }
        int start = 0;
        int len = text.length();
        // Runs to i == len so the last part is taken: "1, ,5" gives [1, 5].
        for (int i = 0; i <= len; i++) {
            if (i == len || text.charAt(i) == separator) {
                String part = text.substring(start, i).trim();
                if (part.length() > 0) {
                    // Integer.parseInt throws NumberFormatException on a non-number or a value out
                    // of int range.
                    list.add(Integer.parseInt(part));
                }
                start = i + 1;
            }
        }
        return list;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(data[i]);
        }
        return sb.append(']').toString();
    }
}
