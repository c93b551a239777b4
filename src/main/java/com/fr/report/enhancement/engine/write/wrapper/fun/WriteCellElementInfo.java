package com.fr.report.enhancement.engine.write.wrapper.fun;

import com.fr.base.Style;
import com.fr.form.ui.Widget;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.enhancement.engine.write.wrapper.WriteCEValueInfo;
import com.fr.report.enhancement.engine.write.wrapper.border.WriteBorder;
import com.fr.report.enhancement.engine.write.wrapper.dimension.WriteDimension;
import com.fr.report.enhancement.engine.write.wrapper.util.BlockType;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;

import java.text.Format;

/**
 * One cell of a write result sheet as the enhanced write page sees it: its place and spans, value,
 * widget, pixel box in its block, border, and whether it changed since it was last sent.
 */
public interface WriteCellElementInfo {

    /**
     * The wrapped result cell.
     */
    WriteCellElement getCE();

    /**
     * The id the page knows the cell by.
     */
    String getCeId();

    Object getValue();

    void setValue(Object value);

    Widget getWidget();

    Style getStyle();

    Format getFormat();

    /**
     * The place a CellElementInfoMap stores the cell at when it is put, together with the spans.
     */
    int getColumn();

    int getRow();

    int getColumnSpan();

    /**
     * CellElementInfoMap and CellInfoUtils treat a span below 1 as 1. Changing a span does not
     * move the cell in a map it was already put into; the cell must be put again.
     */
    void setColumnSpan(int columnSpan);

    int getRowSpan();

    void setRowSpan(int rowSpan);

    /**
     * The pixel box of the cell, relative to its block.
     */
    WriteDimension getDimension();

    /**
     * CellInfoUtils.calculateCEDimension sets this from the column, row and spans.
     */
    void setDimension(WriteDimension dimension);

    WriteBorder getBorder();

    void setBorder(WriteBorder border);

    BlockType getBlockType();

    void setBlockType(BlockType blockType);

    /**
     * How the value of the cell is shown, worked out with the calculator and repository.
     */
    WriteCEValueInfo getValueInfo(Calculator calculator, Repository repository);

    /**
     * Moves the pixel box by dx and dy.
     */
    void translate(int dx, int dy);

    /**
     * Grows the pixel box by dWidth and dHeight.
     */
    void stretch(int dWidth, int dHeight);

    /**
     * Whether the cell was changed.
     */
    boolean updated();

    void setUpdated();

    /**
     * Whether the page must load the cell again, because it changed since it was last sent.
     */
    boolean needForceReload();

    void resetForceReloadState();

    /**
     * Whether the cell is a part split from a merged cell.
     */
    boolean isSplit();

    /**
     * A part of this cell at the given place and spans, showing this cell's value.
     */
    WriteCellElementInfo clone(int column, int row, int columnSpan, int rowSpan);
}
