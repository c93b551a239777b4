package com.fr.io.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * 先找好下一个元素的迭代器: 子类给出当前元素之后的那个, 没有时给null.
 */
public abstract class LookAheadIterator implements Iterator {

    private Object next;

    /**
     * 找第一个元素, 子类在构造函数最后调用
     */
    protected void start() {
        // findNext reads the subclass's fields, so this must run after they are set, which is why
        // subclasses call it at the end of their constructor.
        next = findNext();
    }

    /**
     * @return 下一个元素, 没有了时为null
     */
    protected abstract Object findNext();

    public boolean hasNext() {
        // null marks the end, so findNext can never yield null as an element.
        return next != null;
    }

    public Object next() {
        if (next == null) {
            throw new NoSuchElementException();
        }
        Object result = next;
        next = findNext();
        return result;
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }
}
