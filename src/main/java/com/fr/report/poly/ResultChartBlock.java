package com.fr.report.poly;

import com.fr.base.Style;
import com.fr.base.chart.BaseChartPainter;
import com.fr.page.ClippedPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.block.ResultBlock;
import com.fr.report.cell.FloatElement;
import com.fr.report.core.block.PolyResultWorkSheet;
import com.fr.report.report.Report;
import com.fr.report.report.ResultReport;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.stable.StringUtils;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;

/**
 * <p/>
 * Description : 结果图表块。
 */
public abstract class ResultChartBlock implements ClippedPolyPage, ResultBlock {
    /**
     * 块的边界
     */
    protected UnitRectangle bounds;
    /**
     * Block名.
     */
    protected String blockName;
    /**
     * BaseChartPainter.
     */
    protected BaseChartPainter chartPainter;
    /**
     * PolyBlockAttr.
     */
    protected PolyBlockAttr blockAttr;

    private Report report;

    /**
     * Return the chart painter.
     *
     * @return the chart painter.
     */
    public BaseChartPainter getChartPainter() {
        return chartPainter;
    }

    /**
     * Set the chart painter.
     *
     * @param chartPainter the chart painter.
     */
    public void setChartPainter(BaseChartPainter chartPainter) {
        this.chartPainter = chartPainter;
    }
    /**
     * return the PolyBlockAttr.
     *
     * @return PolyBlockAttr.
     */
    public PolyBlockAttr getBlockAttr() {
        return blockAttr;
    }

    /**
     * Set the PolyBlockAttr.
     *
     * @param blockAttr PolyBlockAttr.
     */
    public void setBlockAttr(PolyBlockAttr blockAttr) {
        this.blockAttr = blockAttr;
    }
    
    /**
     * Return Report.
     *
     * @return Report.
     */
    public Report getReport() {
        return report;
    }

    /**
     * Set Report.
     *
     * @param report Report
     */
    public void setReport(Report report) {
        this.report = report;
    }
    /**
     * 取得块的名字.
     *
     * @return 块名
     */
    public String getBlockName() {
        return blockName;
    }

    /**
     * 设置块名.
     *
     * @param bn 块名
     */
    public void setBlockName(String bn) {
        this.blockName = bn;
    }

    /**
     * 是否单元格.
     *
     * @return 不是单元格
     */
    public boolean isCells() {
        return false;
    }

    /**
     * 得到模板块的边界.
     *
     * @return 模板块的边界
     */
    public UnitRectangle getBounds() {
        // Unlike the template block, this returns the stored rectangle itself, so changes to it
        // alter the block.
        return bounds;
    }

    /**
     * 设置模板块的边界.
     *
     * @param bounds 模板块的边界
     */
    public void setBounds(UnitRectangle bounds) {
        // Stored as given: no clamping, no shift and no listeners.
        this.bounds = bounds;
    }

    /**
     * 读取xml, 不读取任何内容.
     *
     * @param reader XMLableReader.
     */
    public void readXML(XMLableReader reader) {
    }

    /**
     * Write the xml, writes nothing.
     *
     * @param writer the writer.
     */
    public void writeXML(XMLPrintWriter writer) {
    }


    /**
     * Write the common xml, writes nothing.
     *
     * @param writer the writer.
     */
    public void writeCommonXML(XMLPrintWriter writer) {
    }

    public ClippedPageProvider createInnerClippedPage(ResultReport rr, UnitRectangle bounds,
                                                      ReportSettingsProvider reportSettings,
                                                      UNIT hSpace, UNIT vSpace,
                                                      int paperCol, int paperRow) {
    	// Only the paper setting is taken from the report settings.
    	PolyChartBlockPageGenerator pcbpg = new PolyChartBlockPageGenerator(rr, bounds, reportSettings.getPaperSetting(), hSpace, vSpace, paperCol, paperRow);
        return pcbpg.generatePage(this);
    }

    /**
     * create a new object of same class and same property.
     *
     * @return the cloned object
     */
    public Object clone() throws CloneNotSupportedException {
    	// Works only when this object is a PageChartBlock; any other subclass fails the cast. The
    	// chart painter, attribute and report stay shared with the original.
    	PageChartBlock tlm = (PageChartBlock) super.clone();
        if (StringUtils.isNotEmpty(this.blockName)) {
            tlm.blockName = this.blockName;
        }
        if (this.bounds != null) {
            tlm.bounds = (UnitRectangle) this.bounds.clone();
        }
        return tlm;
    }

    /**
     * 有效宽度.
     *
     * @return 有效宽度
     */
    public UNIT getEffectiveWidth() {
        // The effective size is the whole bounds, which must be set.
        return this.getBounds().width;
    }

    public UNIT getEffectiveHeight() {
        return this.getBounds().height;
    }

    /**
     * Places the chart as a float element that covers the block's bounds exactly, with its
     * background cleared.
     */
    public void addElemToSheet(ArrayList<UNIT> yList, ArrayList<UNIT> xList, PolyResultWorkSheet sheet) {
        UnitRectangle bounds = getBounds();
        FloatElement fe = new FloatElement(this.getChartPainter());
        fe.setLeftDistance((UNIT) bounds.getX());
        fe.setTopDistance((UNIT) bounds.getY());
        fe.setWidth((UNIT) bounds.getWidth());
        fe.setHeight((UNIT) bounds.getHeight());
        Style style = Style.getInstance();
        style = style.deriveBackground(null);
        fe.setStyle(style);
        sheet.addFloatElement(fe);
    }
}
