package com.fr.stable.collections.array;

/**
 * A growing array of ints. size is the count of the ints added.
 */
public class IntArray {

    /**
     * Public, but add and get rely on it staying between 0 and the capacity.
     */
    public int size;
    private int[] data;

    public IntArray() {
        this(10);
    }

    public IntArray(int capacity) {
        // At least 1, so the doubling in add always grows the array; a capacity of 0 would stay 0.
        data = new int[Math.max(1, capacity)];
    }

    /**
     * Adds an int at the end.
     */
    public void add(int value) {
        if (size == data.length) {
            // Doubling keeps adds cheap on average: 10 slots grow to 20, then 40.
            int[] bigger = new int[data.length * 2];
            System.arraycopy(data, 0, bigger, 0, size);
            data = bigger;
        }
        data[size++] = value;
    }

    /**
     * The int at index.
     */
    public int get(int index) {
        // Checked against size, not capacity, so slots not yet filled cannot be read.
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        }
        return data[index];
    }
}
