package com.fr.base;

import java.util.Arrays;

/**
 * 整数(像素)列表: 没有设置的位置取默认值.
 */
public class DynamicNumberList {

    private int defaultValue;
    private int[] values;

    public DynamicNumberList(int size) {
        this(0, size);
    }

    public DynamicNumberList(int defaultValue, int size) {
        this.defaultValue = defaultValue;
        // A negative size gives an empty list, and every read then gives the default.
        this.values = new int[Math.max(size, 0)];
        Arrays.fill(values, defaultValue);
    }

    private int get(int index) {
        // Reads out of range give the default, so getRangeValue may span any indices.
        return index < 0 || index >= values.length ? defaultValue : values[index];
    }

    public void set(int index, int value) {
        if (index < 0) {
            return;
        }
        // Writing past the end grows the list to index + 1 and fills the gap with the default.
        if (index >= values.length) {
            int old = values.length;
            values = Arrays.copyOf(values, index + 1);
            Arrays.fill(values, old, values.length, defaultValue);
        }
        values[index] = value;
    }

    /**
     * [from, to) 的和
     */
    public int getRangeValue(int from, int to) {
        int sum = 0;
        // Example: default 20, size 3, set(1, 5) gives getRangeValue(0, 4) = 20 + 5 + 20 + 20 =
        // 65. If from >= to, the sum is 0.
        for (int i = from; i < to; i++) {
            sum += get(i);
        }
        return sum;
    }
}
