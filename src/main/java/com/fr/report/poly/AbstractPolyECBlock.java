/*
 * Models a cell-grid block that sits at a rectangle inside a poly worksheet and keeps that
 * rectangle in step with its row heights and column widths. Row and column edits add or subtract
 * the size change on a copy of the bounds and pass it to setBounds. setBounds clamps the rectangle
 * unless the block is hidden (0 by 0), passes the old and new rectangles to BlockShiftAction with
 * the worksheet, stores the new one and then notifies listeners. For execution, a clone has its
 * rows and columns past the bounds set to zero and is handed to the subclass's
 * createSheetExecutor. readXML and writeXML keep the name and bounds under PECBAttr and the block
 * attributes under PolyBlockAttr.
 */
package com.fr.report.poly;

import com.fr.general.ComparatorUtils;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.core.block.BlockSequenceExecutor;
import com.fr.report.core.sheet.SheetExecutor;
import com.fr.report.elementcase.AbstractElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.stable.StringUtils;
import com.fr.stable.core.PropertyChangeListener;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UNITConstants;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class AbstractPolyECBlock extends AbstractElementCase implements TemplateBlock, TemplateElementCase {

    private String blockName;

    /**
     * Stays null until set; getBounds hands out copies, so the stored rectangle changes only
     * through setBounds.
     */
    private UnitRectangle bounds;

    /**
     * Created on demand by getBlockAttr, but clone, cloneWithoutCellCase and writeXML read the
     * field directly and may still see null.
     */
    private PolyBlockAttr blockAttr;

    /**
     * Holds PropertyChangeListener objects, without duplicates per equals; clone gives the copy an
     * empty list.
     */
    private List createListeners = new ArrayList();

    /**
     * Passed to BlockShiftAction on each single-argument setBounds call.
     */
    private PolyWorkSheet worksheet;

    public String getBlockName() {
        return blockName;
    }

    public void setBlockName(String bn) {
        this.blockName = bn;
    }

    @Override
    public boolean isCells() {
        return true;
    }

    public PolyBlockAttr getBlockAttr() {
        if (blockAttr == null) {
            blockAttr = new PolyBlockAttr();
        }
        return blockAttr;
    }

    public void setBlockAttr(PolyBlockAttr attr) {
        this.blockAttr = attr;
    }

    /**
     * 设置第rowIndex行的高度为newHeight.
     *
     * @param rowIndex 行索引
     * @param newHeight 新的高度
     */
    public void setRowHeight(int rowIndex, UNIT newHeight) {
        // The old height is read before super changes it, so the delta is the real change: going
        // from 20 to 30 grows the bounds by 10. Bounds must already be set, and the copy from
        // getBounds only takes effect through setBounds.
        FU oldRowHeight = this.getRowHeight(rowIndex);
        super.setRowHeight(rowIndex, newHeight);
        FU delta = newHeight.subtract(oldRowHeight);
        UnitRectangle bounds = this.getBounds();
        bounds.height = bounds.height.add(delta);
        this.setBounds(bounds);

        // Snaps the grown or shrunk bounds to the nearest row and column edges.
        this.reCalculateBlockSize();
    }

    /**
     * 设置第columnIndex列的宽度为newWidth.
     *
     * @param columnIndex 列索引
     * @param newWidth 新的宽度
     */
    public void setColumnWidth(int columnIndex, UNIT newWidth) {
        FU oldColWidth = this.getColumnWidth(columnIndex);
        super.setColumnWidth(columnIndex, newWidth);
        FU delta = newWidth.subtract(oldColWidth);
        UnitRectangle bounds = this.getBounds();
        bounds.width = bounds.width.add(delta);
        this.setBounds(bounds);

        this.reCalculateBlockSize();
    }

    public PolyWorkSheet getWorksheet() {
        return worksheet;
    }

    public void setWorksheet(PolyWorkSheet worksheet) {
        this.worksheet = worksheet;
    }

    /**
     * 插入行.
     *
     * @param insertRowIndex 要插入的行号
     */
    public void insertRow(int insertRowIndex) {
        super.insertRow(insertRowIndex);
        UnitRectangle bounds = this.getBounds();
        // A new row always adds the default row height, and the bounds are not re-snapped
        // afterwards.
        bounds.height = bounds.height.add(UNITConstants.DEFAULT_ROW_HEIGHT);
        this.setBounds(bounds);
    }

    /**
     * 删除行.
     *
     * @param removeRowIndex 要删除的行号
     */
    public void removeRow(int removeRowIndex) {
        // The height is captured before the row is gone, since afterwards this index refers to the
        // next row.
        FU removeHeight = this.getRowHeight(removeRowIndex);
        super.removeRow(removeRowIndex);
        UnitRectangle bounds = this.getBounds();
        bounds.height = bounds.height.subtract(removeHeight);
        this.setBounds(bounds);
    }

    /**
     * 插入列.
     *
     * @param insertColumnIndex 要插入的列号
     */
    public void insertColumn(int insertColumnIndex) {
        super.insertColumn(insertColumnIndex);
        UnitRectangle bounds = this.getBounds();
        bounds.width = bounds.width.add(UNITConstants.DEFAULT_COL_WIDTH);
        this.setBounds(bounds);
    }

    /**
     * 删除列.
     *
     * @param removeColumnIndex 要删除的列号
     */
    public void removeColumn(int removeColumnIndex) {
        FU removeWidth = this.getColumnWidth(removeColumnIndex);
        super.removeColumn(removeColumnIndex);
        UnitRectangle bounds = this.getBounds();
        bounds.width = bounds.width.subtract(removeWidth);
        this.setBounds(bounds);
    }

    /**
     * 取得模板块的边界.
     *
     * @return 模板块的边界
     */
    public UnitRectangle getBounds() {
        // Returns a copy, so callers can edit it freely and must call setBounds to apply changes.
        return bounds == null ? null : new UnitRectangle(bounds);
    }

    /**
     * Set the bounds.
     *
     * @param bounds the rectangle.
     */
    public void setBounds(UnitRectangle bounds) {
        this.setBounds(bounds, worksheet);
    }

    /**
     * Set the bounds within the given worksheet.
     *
     * @param worksheet 工作表.
     * @param bounds    the bounds
     */
    public void setBounds(UnitRectangle bounds, PolyWorkSheet worksheet) {
        // A 0 by 0 rectangle marks a hidden block; clamping is skipped because it would grow the
        // block to the full grid size. The clamps below change the caller's rectangle in place.
        if (!isHideBlock(bounds)) {
            //x和y不能小于零
            makeSureMoreThanZero(bounds);
            //宽度与高度不能小于表格
            makeSureBiggerThanReport(bounds);
        }

        // Runs before the field is replaced, so the action still receives the previous rectangle
        // as its third argument.
        BlockShiftAction action = new BlockShiftAction();
        action.shift(bounds, worksheet, this.bounds);
        this.bounds = bounds;

        // Fires only after the new bounds are stored, so listeners read the updated rectangle.
        firePropertyChange();
    }

    /**
     * 块的大小不能小于表的所有格子大小
     *
     * @param bounds 块大小
     */

    private void makeSureBiggerThanReport(UnitRectangle bounds) {
        // Width and height are raised to at least the total of all column widths and all row
        // heights of the element case.
        UNIT columnWidth = ReportHelper.getTotalColumnWidth(this);
        if (bounds.width.subtract(columnWidth).less_than_zero()) {
            bounds.width = columnWidth;
        }
        UNIT rowHeight = ReportHelper.getTotalRowHeight(this);
        if (bounds.height.subtract(rowHeight).less_than_zero()) {
            bounds.height = rowHeight;
        }
    }

    /**
     * y和x不能小于0
     *
     * @param bounds 块
     */
    private void makeSureMoreThanZero(UnitRectangle bounds) {
        if (bounds.x.less_than_zero()) {
            bounds.x = UNIT.ZERO;
        }

        if (bounds.y.less_than_zero()) {
            bounds.y = UNIT.ZERO;
        }
    }

    private boolean isHideBlock(UnitRectangle bounds) {
        return bounds.width.equal_zero() && bounds.height.equal_zero();
    }

    /**
     * 这个函数用来在改变行高和列宽后，重新处理块的宽度和高度,
     * 使块的边界贴住最近的行、列边界.
     */
    public void reCalculateBlockSize() {
        // Adds row heights from row 0 while the height still left in the bounds is at least half
        // of the next row. With bounds height 50 and rows of 20, the rows are taken at remainders
        // 50, 30 and 10 (10 is not below 10), so the height becomes 60.
        UNIT height = UNIT.ZERO;
        for (int i = 0; ; i++) {
            FU rowHeight = this.getRowHeight(i);
            if (this.bounds.height.toFU() - height.toFU() < rowHeight.toFU() / 2) {
                break;
            } else {
                height = height.add(rowHeight);
            }
        }

        // Same half-size rule for columns, applied to the bounds width.
        UNIT width = UNIT.ZERO;
        for (int i = 0; ; i++) {
            FU columnWidth = this.getColumnWidth(i);
            if (this.bounds.width.toFU() - width.toFU() < columnWidth.toFU() / 2) {
                break;
            } else {
                width = width.add(columnWidth);
            }
        }
        // Keeps x and y and uses the snapped size; setBounds then clamps again and notifies
        // listeners.
        UnitRectangle oldBounds = new UnitRectangle(
                this.bounds.x,
                this.bounds.y,
                width,
                height);
        this.setBounds(oldBounds);
    }

    /**
     * 复制一个块，并把超出块边界的列宽和行高设为零，用于显示
     *
     * @return 用于显示的块
     */
    private AbstractPolyECBlock getAbstractPolyECBlock2Show() throws CloneNotSupportedException {
        // The display copy is a clone, so zeroing sizes never touches this template block.
        AbstractPolyECBlock tlm = (AbstractPolyECBlock) this.clone();
        UNIT width = UNIT.ZERO;
        UNIT height = UNIT.ZERO;
        int i = 0;
        if (tlm.bounds != null) {
            // Columns count as inside the bounds using the same half-width rule as
            // reCalculateBlockSize; i ends at the first column that is outside.
            FU defaultColWidth = this.getColumnWidth(i);
            while (tlm.bounds.width.toFU() - width.toFU() >=
                    defaultColWidth.toFU() / 2) {
                width = width.add(defaultColWidth);

                i++;
                defaultColWidth = this.getColumnWidth(i);
            }
        }
        // Columns from i up to getColumnCount become zero-width. With null bounds i stays 0, so
        // every column is zeroed. Each call goes through this class's setColumnWidth, so the
        // clone's bounds shrink and are re-snapped as well.
        for (; i < tlm.getColumnCount(); i++) {
            tlm.setColumnWidth(i, UNIT.ZERO);
        }

        int j = 0;
        // Rows are measured against this block's own height, not against the clone's bounds that
        // the column pass has just changed.
        if (this.bounds != null) {
            FU defaultRowHeight = this.getRowHeight(j);
            while (this.bounds.height.toFU() - height.toFU() >=
                    defaultRowHeight.toFU() / 2) {
                height = height.add(defaultRowHeight);

                j++;
                defaultRowHeight = this.getRowHeight(j);
            }
        }
        for (; j < tlm.getRowCount(); j++) {
            tlm.setRowHeight(j, UNIT.ZERO);
        }
        return tlm;
    }

    public SheetExecutor createExecutor(final TemplateReport report, Map parameters, BlockSequenceExecutor engine) {
        AbstractPolyECBlock tlm;
        try {
            // A checked clone failure is rethrown unchecked, since this method declares no
            // exceptions.
            tlm = this.getAbstractPolyECBlock2Show();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        Map parameters_temp = parameters;
        // A null parameter map is replaced by an empty immutable map, so executors never receive
        // null.
        if (parameters_temp == null) {
            parameters_temp = Collections.emptyMap();
        }
        return createSheetExecutor(report, tlm, parameters_temp, engine);
    }

    /**
     * Receives the clone whose sizes outside the bounds have been zeroed.
     */
    protected abstract SheetExecutor createSheetExecutor(final TemplateReport report, final AbstractPolyECBlock tlm, Map parameters, BlockSequenceExecutor engine);

    public void addCellElement(TemplateCellElement ptrCellElement) {
        super.addCellElement(ptrCellElement);
    }

    public void addCellElement(TemplateCellElement ptrCellElement, boolean pseudo) {
        super.addCellElement(ptrCellElement, pseudo);
    }

    public boolean removeCellElement(TemplateCellElement cellElement) {
        return super.removeCellElement(cellElement);
    }

    public TemplateCellElement getTemplateCellElement(int col, int row) {
        // The cast relies on every cell being a TemplateCellElement; createDefaultCellElementCase
        // supplies DefaultTemplateCellElement.
        return (TemplateCellElement) super.getCellElement(col, row);
    }

    public TemplateCellElement removeTemplateCellElement(int col, int row) {
        return (TemplateCellElement) super.removeCellElement(col, row);
    }

    /**
     * 产生一个默认的TemplateCellElement
     *
     * @return 一个默认的TemplateCellElement
     */
    protected CellElement createDefaultCellElementCase() {
        return new DefaultTemplateCellElement();
    }

    /**
     * Notify all registered listeners, last added first.
     */
    public void firePropertyChange() {
        // Runs from the last listener to the first.
        for (int i = createListeners.size() - 1; i >= 0; i--) {
            PropertyChangeListener pu = (PropertyChangeListener) createListeners.get(i);
            pu.propertyChange();
        }
    }

    /**
     * 添加属性监听器，已存在的则替换
     *
     * @param pu 属性改变
     */
    public void addPropertyListener(PropertyChangeListener pu) {
        // An equal listener that is already present is replaced in its own slot, so the firing
        // order stays the same and no duplicates build up.
        int count = createListeners.indexOf(pu);
        if (count == -1) {
            createListeners.add(pu);
        } else {
            createListeners.set(count, pu);
        }
    }

    /**
     * 读取xml.
     *
     * @param reader XMLableReader.
     */
    public void readXML(XMLableReader reader) {
        // The super class reads its own content first; only the two child tags below are handled
        // here.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("PECBAttr".equals(tagName)) {
                this.setBlockName(reader.getAttrAsString("blockName", ""));
                // Missing attributes read as 0, so a PECBAttr with no size yields a 0 by 0 hidden
                // block that is not clamped. As with any setBounds call, this also runs
                // BlockShiftAction and fires listeners.
                this.setBounds(new UnitRectangle(
                        FU.getInstance(reader.getAttrAsLong("x", 0)),
                        FU.getInstance(reader.getAttrAsLong("y", 0)),
                        FU.getInstance(reader.getAttrAsLong("width", 0)),
                        FU.getInstance(reader.getAttrAsLong("height", 0))));
            } else if ("PolyBlockAttr".equals(tagName)) {
                PolyBlockAttr attr = ReportXMLUtils.readXMLPolyBlockAttr(reader);
                this.setBlockAttr(attr);
            }
        }
    }

    /**
     * Write the xml.
     *
     * @param writer the writer.
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // PECBAttr is always written; the name is written only when it is non-empty, and the
        // coordinates only when bounds exist, all as FU values that readXML reads back.
        writer.startTAG("PECBAttr");
        if (StringUtils.isNotEmpty(blockName)) {
            writer.attr("blockName", blockName);
        }
        if (this.bounds != null) {
            writer.attr("x", this.bounds.x.toFU())
                    .attr("y", this.bounds.y.toFU())
                    .attr("width", this.bounds.width.toFU())
                    .attr("height", this.bounds.height.toFU());
        }
        writer.end();
        ReportXMLUtils.writeXMLPloyBlockAttr(writer, blockAttr);
    }


    public void cloneWithoutCellCase(ResultECBlock to) throws CloneNotSupportedException {
        if (to == null) {
            return;
        }
        // The bounds are cloned without a null check, so this block must have bounds before this
        // call.
        super.cloneWithoutCellCase(to);

        to.blockName = this.blockName;
        to.bounds = (UnitRectangle) this.bounds.clone();
        if (this.blockAttr != null) {
            to.blockAttr = (PolyBlockAttr) this.blockAttr.clone();
        }
    }

    /**
     * 把当前Block拷贝进to中去
     *
     * @param to 拷贝至某一个Block
     */
    public void copyTo(AbstractPolyECBlock to) {
        if (to == null) {
            return;
        }
        // Assigns references, so both blocks share the attribute, bounds and cell-case objects
        // afterwards; listeners and the worksheet are not carried over.
        to.blockName = this.blockName;
        to.blockAttr = this.blockAttr;
        to.bounds = this.bounds;
        to.cellcase = this.cellcase;
        to.setRowHeightList_DEC(this.getRowHeightList_DEC());
        to.setColumnWidthList_DEC(this.getColumnWidthList_DEC());
    }

    /**
     * create a new object of same class and same property.
     *
     * @return the cloned object
     */
    public Object clone() throws CloneNotSupportedException {
        AbstractPolyECBlock tlm = (AbstractPolyECBlock) super.clone();

        // A fresh list keeps the copy from notifying the original's listeners.
        tlm.createListeners = new ArrayList();

        if (this.bounds != null) {
            tlm.bounds = (UnitRectangle) this.bounds.clone();
        }
        if (StringUtils.isNotEmpty(this.blockName)) {
            tlm.blockName = this.blockName;
        }
        if (this.blockAttr != null) {
            tlm.blockAttr = (PolyBlockAttr) this.blockAttr.clone();
        }
        return tlm;
    }

    /**
     * Override equals.
     *
     * @param obj the object compared
     * @return if the object is equals to this bean, return true, or false.
     */
    public boolean equals(Object obj) {
        // Beyond the base element case, equality needs matching attributes, name and bounds, plus
        // the listener lists as ComparatorUtils compares their iterators.
        return super.equals(obj) && obj instanceof AbstractPolyECBlock &&
                ComparatorUtils.equals(this.blockAttr, ((AbstractPolyECBlock) obj).blockAttr) &&
                ComparatorUtils.equals(this.blockName, ((AbstractPolyECBlock) obj).blockName) &&
                ComparatorUtils.equals(this.bounds, ((AbstractPolyECBlock) obj).bounds) &&
                ComparatorUtils.equals(this.createListeners.iterator(), ((AbstractPolyECBlock) obj).createListeners.iterator());
    }


}
