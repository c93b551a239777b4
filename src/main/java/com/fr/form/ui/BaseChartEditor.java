package com.fr.form.ui;

import com.fr.base.FRContext;
import com.fr.base.chart.BaseChartCollection;
import com.fr.base.chart.BaseChartPainter;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A form widget showing a chart collection.
 */
public class BaseChartEditor extends Widget {

    public static final String COLLECTION_TAG = "ChartCollection";

    private BaseChartCollection chartCollection;

    public String getXType() {
        return "chart";
    }

    public boolean isEditor() {
        return false;
    }

    public BaseChartCollection getChartCollection() {
        return chartCollection;
    }

    /**
     * Computes the charts with the calculator and gives the client config for the size in
     * pixels; an empty object when the widget holds no charts.
     */
    public JSONObject createJSONConfig2Show(int width, int height, Repository repository, Calculator calculator) throws JSONException {
        if (chartCollection == null) {
            return new JSONObject();
        }
        BaseChartPainter painter = chartCollection.createChartPainterJustTableDataAndDealFormual(calculator, width, height);
        if (painter == null) {
            return new JSONObject();
        }
        if (painter.getID() == null) {
            painter.setID(getWidgetName());
        }
        return painter.createJSONConfig(repository, width, height);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && COLLECTION_TAG.equals(reader.getTagName())) {
            try {
                BaseChartCollection cc = (BaseChartCollection) reader.getAttrAsClass().newInstance();
                reader.readXMLObject(cc);
                this.chartCollection = cc;
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
                this.chartCollection = null;
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (chartCollection != null) {
            writer.startTAG(COLLECTION_TAG).classAttr(chartCollection.getClass());
            chartCollection.writeXML(writer);
            writer.end();
        }
    }

    public boolean equals(Object obj) {
        return super.equals(obj) && (chartCollection == null ? ((BaseChartEditor) obj).chartCollection == null
                : chartCollection.equals(((BaseChartEditor) obj).chartCollection));
    }

    public Object clone() throws CloneNotSupportedException {
        BaseChartEditor e = (BaseChartEditor) super.clone();
        if (chartCollection != null) {
            e.chartCollection = (BaseChartCollection) chartCollection.clone();
        }
        return e;
    }
}
