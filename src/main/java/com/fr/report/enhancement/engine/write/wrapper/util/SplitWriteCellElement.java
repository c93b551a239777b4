package com.fr.report.enhancement.engine.write.wrapper.util;

import com.fr.report.cell.AbstractWriteCellElement;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteCellElementInfo;

/**
 * The part of a merged write cell that lies in another block than the cell itself, made when a
 * frozen column or row cuts through the cell. It shows the value, the GUI attributes, the present
 * and the hyperlinks of the cell it comes from.
 */
public class SplitWriteCellElement extends AbstractWriteCellElement {
    private WriteCellElementInfo source;

    public SplitWriteCellElement(int column, int row, int columnSpan, int rowSpan, WriteCellElementInfo source) {
        // The value is read from the source once, so a later setValue on the source is not seen by
        // this part.
        super(column, row, source.getValue());
        // The spans are this part's own, not those of the source.
        setColumnSpan(columnSpan);
        setRowSpan(rowSpan);
        this.source = source;
        // The source and its cell must not be null.
        WriteCellElement ce = source.getCE();
        setCellGUIAttr(ce.getCellGUIAttr());
        setNameHyperlinkGroup(ce.getNameHyperlinkGroup());
        setPresent(ce.getPresent());
        setPresentValue(ce.getPresentValue());
    }

    /**
     * The info of the cell this part was split from.
     */
    public WriteCellElementInfo getSource() {
        return source;
    }
}
