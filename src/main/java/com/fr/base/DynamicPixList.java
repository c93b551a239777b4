package com.fr.base;

import com.fr.stable.unit.FU;

import java.util.Arrays;

/**
 * 以FU保存的长度列表, 按分辨率换算成像素.
 */
public class DynamicPixList {

    private long[] elements = new long[8];
    private int size = 0;

    public DynamicPixList() {
    }

    public void add(long fu) {
        if (size == elements.length) {
            // Capacity grows as double plus one: 8, then 17, then 35.
            elements = Arrays.copyOf(elements, size * 2 + 1);
        }
        elements[size++] = fu;
    }

    /**
     * 元素个数
     */
    public int getElementSize() {
        return size;
    }

    /**
     * 从第0个到第index个(含)的累计长度, FU
     */
    public long getElement(int index) {
        long sum = 0;
        // Example: with 10, 20, 30, getElement(1) = 30. An index past the end gives the total, and
        // a negative one gives 0.
        for (int i = 0; i <= index && i < size; i++) {
            sum += elements[i];
        }
        return sum;
    }

    /**
     * 第index个在该分辨率下的像素, 超出范围为0
     */
    public int get(int index, int resolution) {
        if (index < 0 || index >= size) {
            return 0;
        }
        // Converts the single element, not the running sum that getElement gives.
        return FU.getInstance(elements[index]).toPixI(resolution);
    }

}
