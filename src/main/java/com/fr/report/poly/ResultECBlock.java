package com.fr.report.poly;

import com.fr.base.FRContext;
import com.fr.report.ReportHelper;
import com.fr.report.block.ResultBlock;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.core.block.PolyResultWorkSheet;
import com.fr.report.elementcase.AbstractElementCase;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.report.Report;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.stable.StringUtils;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The result of a cell block of a poly sheet: the expanded cells, with the name, bounds and
 * attributes of the template block.
 */
public class ResultECBlock extends AbstractElementCase implements ResultBlock, ResultElementCase {

    String blockName;
    UnitRectangle bounds;
    PolyBlockAttr blockAttr;

    private Report report;

    public ResultECBlock() {
    }

    protected CellElement createDefaultCellElementCase() {
        // Cells created by default in a result block are page cells.
        return new DefaultPageCellElement();
    }

    public ResultCellElement getResultCellElement(int column, int row) {
        // Throws ClassCastException if a stored cell is not a result cell.
        return (ResultCellElement) getCellElement(column, row);
    }

    public String getBlockName() {
        return blockName;
    }

    public void setBlockName(String name) {
        this.blockName = name;
    }

    public boolean isCells() {
        return true;
    }

    /**
     * The bounds themselves (not a copy): the sheet executor fits them to the content.
     */
    public UnitRectangle getBounds() {
        return bounds;
    }

    public void setBounds(UnitRectangle bounds) {
        this.bounds = bounds;
    }

    public PolyBlockAttr getBlockAttr() {
        return blockAttr;
    }

    public Report getReport() {
        return report;
    }

    public void setReport(Report report) {
        this.report = report;
    }

    /**
     * The width of all the columns of the block.
     */
    public UNIT getEffectiveWidth() {
        return ReportHelper.getTotalColumnWidth(this);
    }

    /**
     * The height of all the rows of the block.
     */
    public UNIT getEffectiveHeight() {
        return ReportHelper.getTotalRowHeight(this);
    }

    /**
     * Puts the cells of the block in the sheet of all the blocks: a cell goes to the row and
     * column whose grid lines are at its edges (the block's bounds plus the sizes before it), and
     * spans the grid lines up to its far edges. Cells starting beyond the bounds are left out and
     * spans are cut at the bounds. The float elements are moved by the origin of the block.
     */
    public void addElemToSheet(ArrayList<UNIT> yList, ArrayList<UNIT> xList, PolyResultWorkSheet sheet) {
        // A block without bounds has no place in the sheet, so nothing is added.
        if (bounds == null) {
            return;
        }
        long left = bounds.x.toFU();
        long top = bounds.y.toFU();
        long right = left + bounds.width.toFU();
        long bottom = top + bounds.height.toFU();
        for (Iterator it = cellIterator(); it.hasNext(); ) {
            CellElement cell = (CellElement) it.next();
            // The range sum from zero gives the offset of the row from the top of the block; for
            // example, rows of 20 and 30 above row 2 put it 50 below the top.
            long cellTop = top + getRowHeightList_DEC().getRangeValueFromZero(cell.getRow()).toFU();
            long cellLeft = left + getColumnWidthList_DEC().getRangeValueFromZero(cell.getColumn()).toFU();
            // Cells that start at or beyond the far edge lie outside the bounds and are dropped.
            if (cellTop >= bottom || cellLeft >= right) {
                continue;
            }
            // Far edges are cut at the bounds, so a span never runs past the block.
            long cellBottom = Math.min(bottom, top + getRowHeightList_DEC().getRangeValueFromZero(cell.getRow() + cell.getRowSpan()).toFU());
            long cellRight = Math.min(right, left + getColumnWidthList_DEC().getRangeValueFromZero(cell.getColumn() + cell.getColumnSpan()).toFU());
            // Edges must match grid lines exactly; a cell whose edge lies on no grid line is
            // skipped.
            int row = indexOf(yList, cellTop);
            int column = indexOf(xList, cellLeft);
            int rowEnd = indexOf(yList, cellBottom);
            int columnEnd = indexOf(xList, cellRight);
            // This also skips a cell that would span no row or column once it is cut.
            if (row < 0 || column < 0 || rowEnd <= row || columnEnd <= column) {
                continue;
            }
            try {
                // Clears whatever occupies the span first, so the new cell does not overlap old
                // ones.
                for (int r = row; r < rowEnd; r++) {
                    for (int c = column; c < columnEnd; c++) {
                        sheet.removeCellElement(c, r);
                    }
                }
                // Cloned into sheet coordinates; the cell of the block itself stays unchanged.
                sheet.addCellElement(cell.clone(column, row, columnEnd - column, rowEnd - row));
            } catch (CloneNotSupportedException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        for (Iterator it = floatIterator(); it.hasNext(); ) {
            FloatElement fe = (FloatElement) it.next();
            try {
                FloatElement moved = (FloatElement) fe.clone();
                // Float offsets are relative to the block, and adding its origin makes them
                // relative to the sheet; for example, a block at x 100 and a float at 20 give 120.
                moved.setLeftDistance(bounds.x.add(fe.getLeftDistance()));
                moved.setTopDistance(bounds.y.add(fe.getTopDistance()));
                sheet.addFloatElement(moved);
            } catch (CloneNotSupportedException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
    }

    private static int indexOf(ArrayList<UNIT> lines, long position) {
        // A linear search by exact value; returns -1 when the position is on no grid line.
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).toFU() == position) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reads the block attributes besides the cells: "PECBAttr" (name and bounds) and
     * "PolyBlockAttr".
     */
    public void readXML(XMLableReader reader) {
        // super reads the cell content, and the tags of the block itself are then checked on the
        // same element.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("PECBAttr".equals(tagName)) {
                this.blockName = reader.getAttrAsString("blockName", "");
                this.bounds = new UnitRectangle(
                        FU.getInstance(reader.getAttrAsLong("x", 0)),
                        FU.getInstance(reader.getAttrAsLong("y", 0)),
                        FU.getInstance(reader.getAttrAsLong("width", 0)),
                        FU.getInstance(reader.getAttrAsLong("height", 0)));
            } else if (PolyBlockAttr.XML_TAG.equals(tagName)) {
                this.blockAttr = ReportXMLUtils.readXMLPolyBlockAttr(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The block attributes follow the cell content in the element.
        super.writeXML(writer);
        writer.startTAG("PECBAttr");
        if (StringUtils.isNotEmpty(blockName)) {
            writer.attr("blockName", blockName);
        }
        if (bounds != null) {
            writer.attr("x", bounds.x.toFU()).attr("y", bounds.y.toFU())
                    .attr("width", bounds.width.toFU()).attr("height", bounds.height.toFU());
        }
        writer.end();
        ReportXMLUtils.writeXMLPloyBlockAttr(writer, blockAttr);
    }

    public Object clone() throws CloneNotSupportedException {
        // Bounds and attributes are copied, so resizing the clone leaves this block intact; the
        // report stays shared.
        ResultECBlock cloned = (ResultECBlock) super.clone();
        if (bounds != null) {
            cloned.bounds = (UnitRectangle) bounds.clone();
        }
        if (blockAttr != null) {
            cloned.blockAttr = (PolyBlockAttr) blockAttr.clone();
        }
        return cloned;
    }
}
