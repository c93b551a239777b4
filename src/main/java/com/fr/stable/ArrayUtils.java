package com.fr.stable;

import java.lang.reflect.Array;

/**
 * Small helpers on arrays, all of them safe for null.
 */
public class ArrayUtils {

    /**
     * The shared empty array of texts.
     */
    public static final String[] EMPTY_STRING_ARRAY = new String[0];

    private ArrayUtils() {
    }

    /**
     * Joins two arrays into a new one. The result keeps the component type of the first array
     * (of the second one when the first is null); a null array adds nothing.
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] addAll(T[] array1, T... array2) {
        // A null first array gives a copy of the second, keeping its component type; both null
        // gives null.
        if (array1 == null) {
            // Cloned, so the caller never gets back an array it passed in.
            return array2 == null ? null : array2.clone();
        }
        if (array2 == null) {
            return array1.clone();
        }
        // Typed by the first array, so an element of array2 that is not of that type makes
        // arraycopy throw ArrayStoreException.
        T[] joined = (T[]) Array.newInstance(array1.getClass().getComponentType(), array1.length + array2.length);
        System.arraycopy(array1, 0, joined, 0, array1.length);
        System.arraycopy(array2, 0, joined, array1.length, array2.length);
        return joined;
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmpty(Object[] array) {
        return !isEmpty(array);
    }

    /**
     * Whether the array holds the value (compared with equals).
     */
    public static boolean contains(Object[] array, Object value) {
        if (array == null) {
            return false;
        }
        for (int i = 0; i < array.length; i++) {
            // A null value matches only null elements; equals is never called on null.
            if (value == null ? array[i] == null : value.equals(array[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * The length of any array, 0 for null.
     */
    public static int getLength(Object array) {
        // Array.getLength throws IllegalArgumentException for an object that is not an array.
        return array == null ? 0 : Array.getLength(array);
    }

    /**
     * The last index of the value in the array, -1 when it is not there.
     */
    public static int lastIndexOf(int[] array, int value) {
        if (array == null) {
            return -1;
        }
        // Scans from the end, so the first hit is the last index.
        for (int i = array.length - 1; i >= 0; i--) {
            if (array[i] == value) {
                return i;
            }
        }
        return -1;
    }
}
