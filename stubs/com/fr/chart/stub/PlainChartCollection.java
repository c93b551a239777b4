// Stand-in: the chart engine is not rebuilt; this plain class only lets chart blocks and chart
// cells run (see README, "Templates").
package com.fr.chart.stub;

import com.fr.base.FRContext;
import com.fr.base.chart.BaseChart;
import com.fr.base.chart.BaseChartCollection;
import com.fr.base.chart.BaseChartPainter;
import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain stand-in for a chart collection (the chart engine is not part of the program): a title
 * and the formula of its values. Its painter holds the values the formula gives when the block
 * runs and draws them as text.
 */
public class PlainChartCollection implements BaseChartCollection {

    private String title = "";
    private String formula = "";
    private double fontScale = 1;

    public PlainChartCollection() {
    }

    public PlainChartCollection(String title, String formula) {
        this.title = title;
        this.formula = formula;
    }

    public int getChartCount() {
        return 0;
    }

    public BaseChart getChartWithIndex(int index) {
        return null;
    }

    public BaseChartPainter createChartPainterJustTableDataAndDealFormual(Calculator calculator, int width, int height) {
        Object values = null;
        try {
            values = formula.length() == 0 ? null : calculator.evalValue(formula);
        } catch (UtilEvalError e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return new PlainChartPainter(title, values, width, height, fontScale);
    }

    /**
     * No data set of the stand-in must run first.
     */
    public List buidExecuteSequenceList(Calculator calculator) {
        return new ArrayList();
    }

    public double getFontScale() {
        return fontScale;
    }

    public void setFontScale(double fontScale) {
        this.fontScale = fontScale;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "PlainChart".equals(reader.getTagName())) {
            title = reader.getAttrAsString("title", "");
            formula = reader.getAttrAsString("formula", "");
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("PlainChart").attr("title", title).attr("formula", formula).end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
