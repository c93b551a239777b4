/*
 * Wraps one writable report cell together with its widget, pixel dimension, border and block type,
 * so write-time code can read and change them as one unit. The constructor copies the id, widget,
 * position, spans and value from the cell once. After that, widget and style changes are written
 * through to the cell, while value, spans, dimension, border and block type live only here.
 * Setting the value or widget, or calling setUpdated, raises both the updated flag and the
 * force-reload flag. clone yields split-cell infos that share this info's style and widget.
 */
package com.fr.report.enhancement.engine.write.wrapper.impl;

import com.fr.base.Style;
import com.fr.form.ui.Widget;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.enhancement.engine.write.wrapper.WriteCEValueInfo;
import com.fr.report.enhancement.engine.write.wrapper.border.WriteBorder;
import com.fr.report.enhancement.engine.write.wrapper.cellmap.CellInfoUtils;
import com.fr.report.enhancement.engine.write.wrapper.dimension.WriteDimension;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteCellElementInfo;
import com.fr.report.enhancement.engine.write.wrapper.util.BlockType;
import com.fr.report.enhancement.engine.write.wrapper.util.SplitWriteCellElement;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;

import java.text.Format;

/**
 * 报表填报单元格的部分信息与widget信息结合在一起，便于操作
 * 这里涉及到三个对象，一个对象是cpt填报报表的可写单元格，一个是widget，一个是border。border与cell关联不大，每次都用新的。为了便
 * 于操作widget与cell放在一个对象里
 */
public class WriteCEInfo implements WriteCellElementInfo {

    /**
     * The wrapped cell; style reads and writes, and widget writes, go straight to it.
     */
    private WriteCellElement ce;
    // 是否更新过
    private boolean state = false;
    // 挤占之前的内容是否已重置标识
    private boolean forceReload = false;
    private String ceId;
    private WriteDimension dimension;
    private WriteBorder border;
    private Widget widget;
    private BlockType blockType = BlockType.CENTER;
    private int column;
    private int row;
    private int columnSpan;
    private int rowSpan;
    /**
     * Copied from the cell at construction; setValue changes only this copy, not the cell.
     */
    private Object value;

    /**
     * Private, so instances come only through create; the id is computed once here, so later span
     * or widget changes do not alter getCeId.
     */
    private WriteCEInfo(WriteCellElement ce) {
        this.ce = ce;
        this.ceId = CellInfoUtils.createCEId(ce);
        this.widget = ce.getWidget();
        this.column = ce.getColumn();
        this.row = ce.getRow();
        this.columnSpan = ce.getColumnSpan();
        this.rowSpan = ce.getRowSpan();
        this.value = ce.getValue();

    }

    public static WriteCellElementInfo create(WriteCellElement ce) {
        return new WriteCEInfo(ce);
    }


    @Override
    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
        setState();
    }

    @Override
    public Widget getWidget() {
        return widget;
    }

    public void setWidget(Widget widget) {
        this.widget = widget;
        this.ce.setWidget(widget);
        setState();
    }

    // 设置更新状态
    private void setState() {
        // Both flags go up together; updated() then stays true for the life of the object, since
        // only forceReload has a reset.
        state = true;
        forceReload = true;
    }

    @Override
    public void setColumnSpan(int columnSpan) {
        // Only the local span changes and the wrapped cell is not touched, so
        // getCE().getColumnSpan() may differ from this value.
        this.columnSpan = columnSpan;
    }

    @Override
    public void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }

    @Override
    public int getColumn() {
        return column;
    }

    @Override
    public int getColumnSpan() {
        return columnSpan;
    }

    @Override
    public int getRow() {
        return row;
    }

    @Override
    public int getRowSpan() {
        return rowSpan;
    }

    @Override
    public Format getFormat() {
        // Reads the format from the cell's current style, so it follows any later setStyle call.
        return getStyle().getFormat();
    }

    @Override
    public WriteDimension getDimension() {
        return dimension;
    }

    public void setDimension(WriteDimension dimension) {
        this.dimension = dimension;
    }

    @Override
    public Style getStyle() {
        return this.ce.getStyle();
    }

    public void setStyle(Style style) {
        this.ce.setStyle(style);
    }

    @Override
    public WriteBorder getBorder() {
        return border;
    }

    public void setBorder(WriteBorder border) {
        this.border = border;
    }

    @Override
    public WriteCellElement getCE() {
        return ce;
    }

    public WriteCEValueInfo getValueInfo(Calculator calculator, Repository repository) {
        // Passes this info's current dimension, which stays null until setDimension has run.
        return new WriteCEValueInfo(this, calculator, repository, this.dimension);
    }

    @Override
    public String getCeId() {
        return ceId;
    }

    @Override
    public void translate(int dx, int dy) {
        // Shifts the dimension in place: translate(5, -3) on top 10, left 20 gives top 7, left 25.
        // Requires setDimension first, since dimension starts null.
        int top = dimension.getTop();
        int left = dimension.getLeft();
        dimension.setTop(top + dy);
        dimension.setLeft(left + dx);
    }

    @Override
    public void stretch(int dWidth, int dHeight) {
        // Resizes in place: width 80 and height 20 stretched by (-10, 5) become 70 and 25; deltas
        // are not checked against zero.
        int width = dimension.getWidth();
        int height = dimension.getHeight();
        dimension.setHeight(height + dHeight);
        dimension.setWidth(width + dWidth);
    }

    @Override
    public boolean updated() {
        return this.state;
    }

    @Override
    public void setUpdated() {
        setState();
    }

    @Override
    public boolean needForceReload() {
        return this.forceReload;
    }

    @Override
    public void resetForceReloadState() {
        // Clears only the reload flag, so updated() keeps reporting true.
        this.forceReload = false;
    }

    @Override
    public BlockType getBlockType() {
        return blockType;
    }

    public void setBlockType(BlockType blockType) {
        this.blockType = blockType;
    }

    /**
     * Equality covers the cell, id, dimension, border and widget, and ignores value, spans and
     * block type. Dimension must be non-null on this object, and because it is mutable, translate
     * or stretch changes both equality and hash code.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WriteCEInfo)) {
            return false;
        }

        WriteCEInfo that = (WriteCEInfo) o;

        if (!ce.equals(that.ce)) {
            return false;
        }
        if (!getCeId().equals(that.getCeId())) {
            return false;
        }
        if (!getDimension().equals(that.getDimension())) {
            return false;
        }
        if (getBorder() != null ? !getBorder().equals(that.getBorder()) : that.getBorder() != null) {
            return false;
        }
        return getWidget() != null ? getWidget().equals(that.getWidget()) : that.getWidget() == null;


    }

    @Override
    public int hashCode() {
        // Combines the same five fields as equals with the factor 31, so equal objects hash alike.
        int result = ce.hashCode();
        result = 31 * result + (getCeId().hashCode());
        result = 31 * result + (getDimension().hashCode());
        result = 31 * result + (getBorder() != null ? getBorder().hashCode() : 0);
        result = 31 * result + (getWidget() != null ? getWidget().hashCode() : 0);
        return result;
    }

    @Override
    public boolean isSplit() {
        // True for infos made by clone, or for any other info wrapping a SplitWriteCellElement.
        return getCE() instanceof SplitWriteCellElement;
    }

    @Override
    public WriteCellElementInfo clone(int column, int row, int columnSpan, int rowSpan) {
        // The new cell gets the requested grid slot and a reference to this info. Style and widget
        // are shared, while dimension and border start unset and block type falls back to CENTER.
        WriteCellElement ce = new SplitWriteCellElement(column, row, columnSpan, rowSpan, this);
        ce.setStyle(getStyle());
        ce.setWidget(getWidget());

        WriteCellElementInfo info = WriteCEInfo.create(ce);
        return info;

    }
}
