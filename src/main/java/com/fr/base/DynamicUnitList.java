package com.fr.base;

import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;

import java.util.ArrayList;
import java.util.List;

/**
 * 行高或列宽的列表: 没有设置的位置取默认值.
 */
public class DynamicUnitList implements Cloneable {

    private UNIT defaultValue;
    private List<UNIT> list;

    public DynamicUnitList(UNIT defaultValue, int size) {
        // A null default becomes UNIT.ZERO, so get never returns null.
        this.defaultValue = defaultValue == null ? UNIT.ZERO : defaultValue;
        this.list = new ArrayList<UNIT>(Math.max(size, 0));
        for (int i = 0; i < size; i++) {
            list.add(this.defaultValue);
        }
    }

    public UNIT getDefaultValue() {
        return defaultValue;
    }

    /**
     * 个数
     */
    public int size() {
        return list.size();
    }

    /**
     * 第index个的值, 超出范围时为默认值
     */
    public UNIT get(int index) {
        if (index < 0 || index >= list.size()) {
            return defaultValue;
        }
        UNIT u = list.get(index);
        // A null stored through set reads back as the default value.
        return u == null ? defaultValue : u;
    }

    /**
     * 设置第index个的值, 需要时用默认值补齐
     */
    public void set(int index, UNIT value) {
        if (index < 0) {
            return;
        }
        // Gaps are filled with the default before the value is placed. For example, set(5, v) on a
        // list of size 2 adds three defaults, then sets position 5.
        while (list.size() <= index) {
            list.add(defaultValue);
        }
        list.set(index, value);
    }

    public void insert(int index, UNIT value) {
        // At or past the end, insert works like set and pads with defaults. A negative index
        // inserts at the front.
        if (index >= list.size()) {
            set(index, value);
        } else {
            list.add(Math.max(index, 0), value);
        }
    }

    public void remove(int index) {
        if (index >= 0 && index < list.size()) {
            list.remove(index);
        }
    }

    /**
     * [from, to) 的和
     */
    public UNIT getRangeValue(int from, int to) {
        // The sum is kept in FU as a long. If from >= to the result is 0. Positions past the end
        // add the default.
        long sum = 0;
        for (int i = from; i < to; i++) {
            sum += get(i).toFU();
        }
        return FU.getInstance(sum);
    }

    /**
     * [0, to) 的和
     */
    public UNIT getRangeValueFromZero(int to) {
        return getRangeValue(0, to);
    }

    /**
     * 转成以FU保存的列表, 可按分辨率取像素
     */
    public DynamicPixList toDynamicPixList() {
        DynamicPixList pix = new DynamicPixList();
        for (int i = 0, len = list.size(); i < len; i++) {
            pix.add(get(i).toFU());
        }
        return pix;
    }

    public Object clone() throws CloneNotSupportedException {
        DynamicUnitList cloned = (DynamicUnitList) super.clone();
        // The list is copied so that set, insert and remove on the clone leave the original alone.
        // The UNIT objects themselves are shared.
        cloned.list = new ArrayList<UNIT>(list);
        return cloned;
    }
}
