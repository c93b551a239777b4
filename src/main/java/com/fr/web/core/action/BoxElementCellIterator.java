/*
 * Iterates the result cells of a box's child elements and keeps the next non-null cell ready ahead
 * of time. The child array is read once in the constructor. findNext scans forward from the shared
 * index. advance returns the held cell and then looks ahead again, so hasNext only tests whether a
 * cell is held.
 */
package com.fr.web.core.action;

import com.fr.report.cell.AnalyCellElement;
import com.fr.report.core.box.BoxElement;
import com.fr.report.core.box.BoxElementBox;

import java.util.Iterator;

/**
 * 这个Iterator只会跳过null，其它是什么就是什么
 */
public class BoxElementCellIterator implements Iterator {
    private BoxElement[] sonBoxElements;
    private AnalyCellElement nextCell;
    private int index = 0;

    public BoxElementCellIterator(BoxElementBox tableBox) {
        super();

        // 获取子节点，一次性拿好
        this.sonBoxElements = tableBox.getSonBoxElement();

        // Filling the look-ahead here lets hasNext answer correctly before the first call to next.
        findNext();
    }

    public boolean hasNext() {
        return nextCell != null;
    }

    public Object next() {
        return advance();
    }

    public AnalyCellElement advance() {
        AnalyCellElement thisCell = nextCell;
        findNext();

        return thisCell;
    }

    private void findNext() {
        // 查找nextCell，这是一个lazy处理
        for (; index < sonBoxElements.length; index++) {
            BoxElement curNode = sonBoxElements[index];
            if (curNode != null) {
                for (Iterator iter = curNode.getResultBoxIterator(); iter.hasNext(); ) {
                    AnalyCellElement ce = (AnalyCellElement) iter.next();
                    if (ce != null) {
                        this.nextCell = ce;

                        // Moving past this child before returning makes the next scan start at the
                        // following child, so at most one cell is taken from each child: the first
                        // non-null one its result iterator yields.
                        index++;
                        return;
                    }
                }
            }
        }

        // Reached once every child has been scanned, including when the array is empty, and this
        // ends the iteration.
        nextCell = null;
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }

}
