/*
 * Paints a nested result workbook inside a cell by drawing only the workbook's first report. paint
 * first places and fills every stored cell, recording each cell together with its rectangle. It
 * then shifts the graphics by half the first cell's left border width and draws all borders in a
 * second pass, so borders sit on top of every background and content. Column widths and row
 * heights for the given page are turned into number lists, and a cell's rectangle comes from
 * summing the sizes before it and across its span. The workbook is saved as a packee element that
 * carries its class name, and clone copies it.
 */
package com.fr.report.cell.cellattr.core;

import com.fr.base.DynamicNumberList;
import com.fr.base.DynamicPixList;
import com.fr.base.FRContext;
import com.fr.base.GraphHelper;
import com.fr.base.Style;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.data.PresentationType;
import com.fr.general.Background;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.painter.TagPainter;
import com.fr.report.core.PaintUtils;
import com.fr.report.report.ECReport;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 子报表展开汇总
 */
public class ResultSubReport extends TagPainter {
    public static final String XML_TAG = "ResultSubReport";

    /**
     * The wrapped result workbook. The no-argument constructor supplies an empty PageRWorkBook, so
     * paint, writeXML and clone always have an object to call.
     */
    private ResultWorkBook packee;

    public ResultSubReport() {
        this(new PageRWorkBook());
    }

    public ResultSubReport(ResultWorkBook packee) {
        this.packee = packee;
    }

    @Override
    public void paint(Graphics graphics, int x, int y, int pageIndex, Style style) {
        Graphics2D g2d = (Graphics2D) graphics;

        ECReport report = null;
        // With no reports the method returns before touching the graphics, so nothing is painted.
        if (packee.getReportCount() > 0) {
            report = (ECReport) packee.getReport(0);
        }
        if (report == null) {
            return;
        }

        List<CellElement> notNullCellElementList = new ArrayList<>();
        List<Rectangle> rectangleList = new ArrayList<>();

        // The two lists are filled in the same order, so index i in one matches index i in the
        // other when paintBorder runs.
        paintCell(report, pageIndex, notNullCellElementList, rectangleList, g2d);
        translateBorder(notNullCellElementList, g2d);
        paintBorder(notNullCellElementList, rectangleList, g2d);
    }

    /**
     *    绘制背景和内容
     */
    private void paintCell(ECReport report, int pageIndex, List<CellElement> notNullElementList, List<Rectangle> rectangleList, Graphics2D g2d) {

        DynamicNumberList colWidthList = this.getColumnWidthDynamicNumberList(report, pageIndex);
        DynamicNumberList rowHeightList = this.getRowHeightDynamicPixList(report, pageIndex);

        Iterator cellIt = report.cellIterator();
        while (cellIt.hasNext()) {
            CellElement ce = (CellElement) cellIt.next();
            Rectangle rec = this.initCellPaintRec(ce, colWidthList, rowHeightList, pageIndex);
            notNullElementList.add(ce);
            rectangleList.add(rec);

            // Each cell is drawn at origin (0,0) in a shifted space. The shift is undone after the
            // cell so the next one starts from the same origin.
            g2d.translate(rec.x, rec.y);
            Object showValue = getShowValue(ce, rec);
            paintBackground(g2d, ce.getStyle(), rec.width, rec.height);
            Style.paintContent(g2d, showValue, ce.getStyle(), rec.width, rec.height, pageIndex);
            g2d.translate(-rec.x, -rec.y);
        }
    }

    private DynamicNumberList getColumnWidthDynamicNumberList(ECReport report, int pageIndex) {
        // Pixel sizes can differ by page, so each index is resolved for pageIndex into a flat
        // list.
        DynamicPixList colWidthDPL = ReportHelper.getColumnWidthList(report).toDynamicPixList();
        return converPixToNumberList(colWidthDPL, report.getColumnCount(), pageIndex);
    }

    private DynamicNumberList getRowHeightDynamicPixList(ECReport report, int pageIndex) {
        DynamicPixList rowHeightDPL = ReportHelper.getRowHeightList(report).toDynamicPixList();
        return converPixToNumberList(rowHeightDPL, report.getRowCount(), pageIndex);
    }

    private DynamicNumberList converPixToNumberList(DynamicPixList pixList, int size, int pageIndex) {
        // Sized to the report's column or row count. For example, three columns of 60, 80 and 40
        // pixels give entries 60, 80, 40.
        DynamicNumberList numberList = new DynamicNumberList(0, size);
        for (int i = 0; i < size; i++) {
            numberList.set(i, pixList.get(i, pageIndex));
        }
        return numberList;
    }

    private void translateBorder(List<CellElement> elementList, Graphics2D g2d) {
        if (elementList.isEmpty()) {
            return;
        }
        // This shift is not undone, so every border painted afterwards is offset by half the first
        // cell's left border line size. With an empty list no shift happens.
        g2d.translate(GraphHelper.getLineStyleSize(elementList.get(0).getStyle().getBorderLeft()) / 2, 0);
    }

    private void paintBorder(List<CellElement> elementList, List<Rectangle> rectangleList, Graphics2D g2d) {
        int size = elementList.size();
        for (int i = 0; i < size; i++) {
            CellElement ce = elementList.get(i);
            Rectangle rec = rectangleList.get(i);
            g2d.translate(rec.x, rec.y);
            Style.paintBorder(g2d, ce.getStyle(), rec.width, rec.height);
            g2d.translate(-rec.x, -rec.y);
        }
    }

    /**
     * Returns the value to paint. HTML cells become an image of the rendered HTML, and anything
     * that is not a String or an Integer goes through resolveOtherValue for export presentation,
     * honoring the show-as-image flag.
     */
    private Object getShowValue(CellElement ce, Rectangle rec) {
        Object showValue = ce.getValue();
        CellGUIAttr attr = ce.getCellGUIAttr();
        Style style = ce.getStyle();
        if (attr != null && attr.isShowAsHTML()) {
            showValue = PaintUtils.createHTMLContentBufferedImage(Utils.objectToString(showValue), rec, 0, 0, style);
        }
        if (!(showValue instanceof String) && !(showValue instanceof Integer)) {
            showValue = Utils.resolveOtherValue(showValue,
                    ce.getCellGUIAttr() != null ? ce.getCellGUIAttr().isShowAsImage() : false,
                    PresentationType.EXPORT);
        }
        return showValue;
    }

    /**
     * Generate cellelement's bounds
     */
    private Rectangle initCellPaintRec(CellElement elem, DynamicNumberList colWidthList, DynamicNumberList rowHeightList, int pageIndex) {
        // At this point the rectangle holds grid coordinates: column, row, column span and row
        // span.
        Rectangle paintRec = new Rectangle(elem.getColumn(), elem.getRow(), elem.getColumnSpan(),
                elem.getRowSpan());
        // Offsets sum the sizes before the cell, and extents sum the sizes across its span. For
        // example, widths 60, 80, 40 and a cell at column 1 with span 2 give x = 60 and w = 120.
        int x = colWidthList.getRangeValue(0, paintRec.x);
        int y = rowHeightList.getRangeValue(0, paintRec.y);
        int w = colWidthList.getRangeValue(paintRec.x, paintRec.x + paintRec.width);
        int h = rowHeightList.getRangeValue(paintRec.y, paintRec.y + paintRec.height);

        return new Rectangle(x, y, w, h);
    }

    private void paintBackground(Graphics2D g2d, Style style, double width, double height) {
        if (style == null) {
            return;
        }

        Background b = style.getBackground();
        // A missing background is painted white, so each cell covers whatever lies under the
        // sub-report area.
        if (b == null) {
            b = ColorBackground.getInstance(Color.WHITE);
        }

        Rectangle2D r2d1 = new Rectangle2D.Double(0, 0, 0, 0);
        r2d1.setRect(0, 0, width, height);
        b.paint(g2d, r2d1);
    }


    /**
     * 读取
     * <p/>
     * * @param reader xml读取器
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();

            if (tagName.equals("packee")) {
                // Without a class attribute the packee element is skipped and the current workbook
                // stays.
                String className = reader.getAttrAsString("class", null);
                if (className != null) {
                    try {
                        // Creates an instance of the named class; only a ResultWorkBook replaces
                        // the field and reads its content. Any exception is logged rather than
                        // thrown.
                        Object ob = reader.getAttrAsClass().newInstance();
                        if (ob instanceof ResultWorkBook) {
                            ResultWorkBook obook = (ResultWorkBook) ob;
                            packee = obook;
                            reader.readXMLObject(obook);
                        }
                    } catch (Exception e) {
                        FRContext.getLogger().error("Failed to read resultSubReport" + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * 写XML
     *
     * @param writer xml writer
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("packee");
        // The class name is written so readXML can recreate the same workbook type.
        writer.classAttr(packee.getClass());
        packee.writeXML(writer);
        writer.end();
    }

    /**
     * 克隆
     *
     * @return clone 克隆的拷贝
     */
    public Object clone() throws CloneNotSupportedException {
        ResultSubReport obj = (ResultSubReport) super.clone();
        obj.packee = (ResultWorkBook) packee.clone();
        return obj;
    }
}
