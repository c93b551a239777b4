package com.fr.report.elementcase;

import com.fr.base.DynamicUnitList;
import com.fr.page.ReportPageAttrProvider;
import com.fr.page.stable.ReportPageAttr;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.CellElementCaseCreator;
import com.fr.report.cell.FloatElement;
import com.fr.report.cellcase.CellCase;
import com.fr.report.cellcase.DefaultCellCase;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.OLDPIX;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base of the element cases: a cell case, the row heights and column widths, the float elements
 * and the page attribute. The xml children are RowHeight, ColumnWidth, ReportPageAttr,
 * CellElementList and FloatElementList.
 */
public abstract class AbstractElementCase implements ElementCase, Cloneable {

    /**
     * Used wherever no size was set, and as the fallback for a null size list or one read without
     * defaultValue.
     */
    public static final UNIT DEFAULT_ROW_HEIGHT = FU.valueOfPix(19, 96);
    public static final UNIT DEFAULT_COLUMN_WIDTH = FU.valueOfPix(72, 96);

    protected CellCase cellcase = new DefaultCellCase();
    private DynamicUnitList rowHeightList = new DynamicUnitList(DEFAULT_ROW_HEIGHT, 0);
    private DynamicUnitList columnWidthList = new DynamicUnitList(DEFAULT_COLUMN_WIDTH, 0);
    private List<FloatElement> floatElementList = new ArrayList<FloatElement>();
    private ReportPageAttrProvider reportPageAttr;

    protected AbstractElementCase() {
    }

    /**
     * A new empty cell of the kind this case holds.
     */
    protected abstract CellElement createDefaultCellElementCase();

    /**
     * What creates the cell when a value is set at an empty place.
     */
    public CellElementCaseCreator getDefaultCellElementCaseCreator() {
        return new CellElementCaseCreator() {
            public CellElement createCellElement(int column, int row) {
                CellElement ce = createDefaultCellElementCase();
                ce.setColumn(column);
                ce.setRow(row);
                return ce;
            }
        };
    }

    /**
     * Null where no cell is stored at that place.
     */
    public CellElement getCellElement(int column, int row) {
        return cellcase.get(column, row);
    }

    public Object getCellValue(int column, int row) {
        CellElement ce = getCellElement(column, row);
        return ce == null ? null : ce.getValue();
    }

    public void setCellValue(int column, int row, Object value) {
        CellElement ce = getCellElement(column, row);
        if (ce == null) {
            ce = getDefaultCellElementCaseCreator().createCellElement(column, row);
            if (ce == null) {
                // this case takes no new cell
                return;
            }
            ce.setValue(value);
            addCellElement(ce);
            return;
        }
        ce.setValue(value);
    }

    public void addCellElement(CellElement cellElement) {
        addCellElement(cellElement, true);
    }

    /**
     * Null cells are ignored.
     */
    public void addCellElement(CellElement cellElement, boolean override) {
        if (cellElement != null) {
            cellcase.add(cellElement, override);
        }
    }

    public boolean removeCellElement(CellElement cellElement) {
        return cellcase.removeCell(cellElement);
    }

    public CellElement removeCellElement(int column, int row) {
        return cellcase.removeCell(column, row);
    }

    public void removeAllCellElements() {
        cellcase.clear();
    }

    public Iterator cellIterator() {
        return cellcase.cellIterator();
    }

    /**
     * The iterators come straight from the cell case.
     */
    public Iterator getColumn(int column) {
        return cellcase.getColumn(column);
    }

    public Iterator getRow(int row) {
        return cellcase.getRow(row);
    }

    public Iterator intersect(int column, int row, int columnSpan, int rowSpan) {
        return cellcase.intersect(column, row, columnSpan, rowSpan);
    }

    /**
     * Keeps the cell at the top-left corner, removes every other cell the area covers, and gives
     * the anchor the spans. An empty corner gets a new cell; if none can be made, nothing is
     * spanned, but the covered cells stay removed.
     */
    public void merge(int column, int row, int columnSpan, int rowSpan) {
        List<CellElement> covered = new ArrayList<CellElement>();
        Iterator it = intersect(column, row, columnSpan, rowSpan);
        while (it.hasNext()) {
            covered.add((CellElement) it.next());
        }
        CellElement anchor = getCellElement(column, row);
        for (int i = 0; i < covered.size(); i++) {
            CellElement ce = covered.get(i);
            if (ce != anchor) {
                removeCellElement(ce);
            }
        }
        if (anchor == null) {
            anchor = getDefaultCellElementCaseCreator().createCellElement(column, row);
            if (anchor == null) {
                return;
            }
            addCellElement(anchor);
        }
        anchor.setColumnSpan(columnSpan);
        anchor.setRowSpan(rowSpan);
    }

    /**
     * Widths past the end of the list already read the default, so a new one is inserted only
     * inside the list to shift later widths right.
     */
    public void insertColumn(int column) {
        cellcase.insertColumn(column);
        if (column < columnWidthList.size()) {
            columnWidthList.insert(column, columnWidthList.getDefaultValue());
        }
    }

    /**
     * Same rule as insertColumn, for row heights.
     */
    public void insertRow(int row) {
        cellcase.insertRow(row);
        if (row < rowHeightList.size()) {
            rowHeightList.insert(row, rowHeightList.getDefaultValue());
        }
    }

    /**
     * The size list shifts together with the cells so later columns keep their widths.
     */
    public void removeColumn(int column) {
        cellcase.removeColumn(column);
        columnWidthList.remove(column);
    }

    public void removeRow(int row) {
        cellcase.removeRow(row);
        rowHeightList.remove(row);
    }

    public int getColumnCount() {
        return cellcase.getColumnCount();
    }

    public int getRowCount() {
        return cellcase.getRowCount();
    }

    public FU getColumnWidth(int column) {
        return FU.getInstance(columnWidthList.get(column).toFU());
    }

    public FU getRowHeight(int row) {
        return FU.getInstance(rowHeightList.get(row).toFU());
    }

    public void setColumnWidth(int column, UNIT width) {
        columnWidthList.set(column, width);
    }

    public void setRowHeight(int row, UNIT height) {
        rowHeightList.set(row, height);
    }

    public DynamicUnitList getColumnWidthList_DEC() {
        return columnWidthList;
    }

    /**
     * Null restores an empty list with the default width, so reads never see null.
     */
    public void setColumnWidthList_DEC(DynamicUnitList list) {
        this.columnWidthList = list == null ? new DynamicUnitList(DEFAULT_COLUMN_WIDTH, 0) : list;
    }

    public DynamicUnitList getRowHeightList_DEC() {
        return rowHeightList;
    }

    /**
     * Null restores an empty list with the default height.
     */
    public void setRowHeightList_DEC(DynamicUnitList list) {
        this.rowHeightList = list == null ? new DynamicUnitList(DEFAULT_ROW_HEIGHT, 0) : list;
    }

    /**
     * Iterates a copy, so callers may add or remove float elements while iterating.
     */
    public Iterator floatIterator() {
        return new ArrayList<FloatElement>(floatElementList).iterator();
    }

    /**
     * Skips null and any element already equal to one in the list.
     */
    public void addFloatElement(FloatElement floatElement) {
        if (floatElement != null && !floatElementList.contains(floatElement)) {
            floatElementList.add(floatElement);
        }
    }

    /**
     * A null name never matches; with duplicate names the one nearest the back is returned.
     */
    public FloatElement getFloatElement(String name) {
        for (int i = 0; i < floatElementList.size(); i++) {
            FloatElement fe = floatElementList.get(i);
            if (name != null && name.equals(fe.getName())) {
                return fe;
            }
        }
        return null;
    }

    public boolean removeFloatElement(FloatElement floatElement) {
        return floatElementList.remove(floatElement);
    }

    public FloatElement removeFloatElement(String name) {
        FloatElement fe = getFloatElement(name);
        if (fe != null) {
            floatElementList.remove(fe);
        }
        return fe;
    }

    public void removeAllFloatElements() {
        floatElementList.clear();
    }

    /**
     * The end of the list is the front, so front means last and back means first.
     */
    public void bringFloatElementToFront(FloatElement floatElement) {
        if (floatElementList.remove(floatElement)) {
            floatElementList.add(floatElement);
        }
    }

    public void sendFloatElementToBack(FloatElement floatElement) {
        if (floatElementList.remove(floatElement)) {
            floatElementList.add(0, floatElement);
        }
    }

    /**
     * Swaps with the next element; the last one stays where it is.
     */
    public void bringFloatElementForward(FloatElement floatElement) {
        int index = floatElementList.indexOf(floatElement);
        if (index >= 0 && index < floatElementList.size() - 1) {
            floatElementList.set(index, floatElementList.get(index + 1));
            floatElementList.set(index + 1, floatElement);
        }
    }

    /**
     * Swaps with the previous element; the first one stays where it is.
     */
    public void sendFloatElementBackward(FloatElement floatElement) {
        int index = floatElementList.indexOf(floatElement);
        if (index > 0) {
            floatElementList.set(index, floatElementList.get(index - 1));
            floatElementList.set(index - 1, floatElement);
        }
    }

    public ReportPageAttrProvider getReportPageAttr() {
        return reportPageAttr;
    }

    public void setReportPageAttr(ReportPageAttrProvider reportPageAttr) {
        this.reportPageAttr = reportPageAttr;
    }

    /**
     * Copies everything but the cells into another case: sizes, float elements and page
     * attribute.
     */
    public void cloneWithoutCellCase(AbstractElementCase to) throws CloneNotSupportedException {
        if (to == null) {
            return;
        }
        to.rowHeightList = (DynamicUnitList) rowHeightList.clone();
        to.columnWidthList = (DynamicUnitList) columnWidthList.clone();
        to.floatElementList = new ArrayList<FloatElement>();
        for (int i = 0; i < floatElementList.size(); i++) {
            to.floatElementList.add((FloatElement) floatElementList.get(i).clone());
        }
        to.reportPageAttr = reportPageAttr;
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("RowHeight".equals(tagName)) {
            rowHeightList = readUnitList(reader, DEFAULT_ROW_HEIGHT);
        } else if ("ColumnWidth".equals(tagName)) {
            columnWidthList = readUnitList(reader, DEFAULT_COLUMN_WIDTH);
        } else if ("ReportPageAttr".equals(tagName)) {
            ReportPageAttr attr = new ReportPageAttr();
            reader.readXMLObject(attr);
            reportPageAttr = attr;
        } else if ("CellElementList".equals(tagName)) {
            // Each child becomes a new default cell and is added with override false, unlike
            // addCellElement(ce), which passes true.
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode()) {
                        CellElement ce = createDefaultCellElementCase();
                        reader.readXMLObject(ce);
                        addCellElement(ce, false);
                    }
                }
            });
        } else if ("FloatElementList".equals(tagName)) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    // Only children with FloatElement.XML_TAG are read, and duplicates are dropped
                    // by addFloatElement.
                    if (reader.isChildNode() && FloatElement.XML_TAG.equals(reader.getTagName())) {
                        FloatElement fe = new FloatElement();
                        reader.readXMLObject(fe);
                        addFloatElement(fe);
                    }
                }
            });
        }
    }

    /**
     * Reads "defaultValue" and the comma separated values of the element: FU, or pixels (OLDPIX)
     * in templates older than the FU unit.
     */
    private static DynamicUnitList readUnitList(XMLableReader reader, UNIT defaultValue) {
        boolean fu = reader.getXMLVersion() == null || reader.getXMLVersion().isAfterREPORT_REFECT_FOR65_4_XML_VERSION();
        String defText = reader.getAttrAsString("defaultValue", null);
        UNIT def = defText == null ? defaultValue : toUnit(defText.trim(), fu);
        DynamicUnitList list = new DynamicUnitList(def, 0);
        String text = reader.getElementValue();
        // Empty text leaves the list empty, so every row or column reads the default.
        if (text != null && text.trim().length() > 0) {
            String[] values = text.trim().split(",");
            for (int i = 0; i < values.length; i++) {
                String v = values[i].trim();
                list.set(i, v.length() == 0 ? list.getDefaultValue() : toUnit(v, fu));
            }
        }
        return list;
    }

    private static UNIT toUnit(String value, boolean fu) {
        // FU values are longs, old pixel values ints.
        return fu ? FU.getInstance(Long.parseLong(value)) : new OLDPIX(Integer.parseInt(value));
    }

    /**
     * Always written in FU, so a template read in old pixels is saved in FU.
     */
    private static void writeUnitList(XMLPrintWriter writer, String tag, DynamicUnitList list) {
        writer.startTAG(tag).attr("defaultValue", list.getDefaultValue().toFU());
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(list.get(i).toFU());
        }
        writer.textNode(sb.toString());
        writer.end();
    }

    public void writeXML(XMLPrintWriter writer) {
        writeUnitList(writer, "RowHeight", rowHeightList);
        writeUnitList(writer, "ColumnWidth", columnWidthList);
        // Only a ReportPageAttr is written; other providers are dropped on save.
        if (reportPageAttr instanceof ReportPageAttr) {
            ((ReportPageAttr) reportPageAttr).writeXML(writer);
        }
        // CellElementList is always written, even with no cells; FloatElementList only when
        // non-empty.
        writer.startTAG("CellElementList");
        Iterator it = cellIterator();
        while (it.hasNext()) {
            ((CellElement) it.next()).writeXML(writer);
        }
        writer.end();
        if (!floatElementList.isEmpty()) {
            writer.startTAG("FloatElementList");
            for (int i = 0; i < floatElementList.size(); i++) {
                floatElementList.get(i).writeXML(writer);
            }
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone shares every field; the cell case and the other parts are replaced by their
        // own copies below.
        AbstractElementCase cloned = (AbstractElementCase) super.clone();
        cloned.cellcase = (CellCase) cellcase.clone();
        cloneWithoutCellCase(cloned);
        return cloned;
    }
}
