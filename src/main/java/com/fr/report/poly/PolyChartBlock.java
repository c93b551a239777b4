package com.fr.report.poly;

import com.fr.base.FRContext;
import com.fr.base.chart.BaseChartCollection;
import com.fr.report.core.block.BlockSequenceExecutor;
import com.fr.report.core.block.ChartBlockExecutor;
import com.fr.report.core.sheet.SheetExecutor;
import com.fr.report.block.ResultBlock;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.report.stable.fun.Actor;
import com.fr.stable.StringUtils;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;

import java.util.Map;

/**
 * A chart block of a poly sheet template: a chart collection placed at its bounds. The chart
 * collection is read from the XML by its class; when that class is not in the program the block
 * has no chart, and its result paints nothing.
 */
public class PolyChartBlock implements TemplateBlock, Cloneable {

    public static final String COLLECTION_TAG = "ChartCollection";

    private String blockName;
    private UnitRectangle bounds;
    private PolyBlockAttr blockAttr;
    private BaseChartCollection chartCollection;

    public PolyChartBlock() {
    }

    public String getBlockName() {
        return blockName;
    }

    public void setBlockName(String name) {
        this.blockName = name;
    }

    public boolean isCells() {
        return false;
    }

    public UnitRectangle getBounds() {
        return bounds;
    }

    public void setBounds(UnitRectangle bounds) {
        this.bounds = bounds;
    }

    public BaseChartCollection getChartCollection() {
        return chartCollection;
    }

    /**
     * A chart block executor; without a chart collection, one whose result holds no chart.
     */
    public SheetExecutor createExecutor(TemplateReport report, Map parameters, BlockSequenceExecutor engine) {
        if (chartCollection == null) {
            return new NoChartBlockExecutor(report, this, parameters, engine);
        }
        return new ChartBlockExecutor(report, this, parameters, engine);
    }

    /**
     * Copies the name, the bounds and the attributes of the block into its result, but not the
     * chart collection (the result holds the calculated painter instead). A block without bounds
     * gives a zero sized (hidden) result.
     */
    public void cloneWidthoutCC(ResultChartBlock to) throws CloneNotSupportedException {
        if (to == null) {
            return;
        }
        to.setBlockName(blockName);
        to.setBounds(bounds == null ? new UnitRectangle() : (UnitRectangle) bounds.clone());
        to.setBlockAttr(blockAttr == null ? null : (PolyBlockAttr) blockAttr.clone());
    }

    /**
     * Reads "PECBAttr" (name and bounds), "PolyBlockAttr" and the chart collection.
     */
    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("PECBAttr".equals(tagName)) {
            blockName = reader.getAttrAsString("blockName", "");
            bounds = new UnitRectangle(
                    FU.getInstance(reader.getAttrAsLong("x", 0)),
                    FU.getInstance(reader.getAttrAsLong("y", 0)),
                    FU.getInstance(reader.getAttrAsLong("width", 0)),
                    FU.getInstance(reader.getAttrAsLong("height", 0)));
        } else if (PolyBlockAttr.XML_TAG.equals(tagName)) {
            blockAttr = ReportXMLUtils.readXMLPolyBlockAttr(reader);
        } else if (COLLECTION_TAG.equals(tagName)) {
            try {
                BaseChartCollection cc = (BaseChartCollection) reader.getAttrAsClass().newInstance();
                reader.readXMLObject(cc);
                chartCollection = cc;
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
                chartCollection = null;
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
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
        if (chartCollection != null) {
            writer.startTAG(COLLECTION_TAG).classAttr(chartCollection.getClass());
            chartCollection.writeXML(writer);
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        PolyChartBlock cloned = (PolyChartBlock) super.clone();
        if (bounds != null) {
            cloned.bounds = (UnitRectangle) bounds.clone();
        }
        if (blockAttr != null) {
            cloned.blockAttr = (PolyBlockAttr) blockAttr.clone();
        }
        if (chartCollection != null) {
            cloned.chartCollection = (BaseChartCollection) chartCollection.clone();
        }
        return cloned;
    }

    /**
     * The executor of a chart block that has no chart collection: there is nothing to calculate,
     * and the result block holds no painter, so it paints nothing.
     */
    private static class NoChartBlockExecutor extends ChartBlockExecutor {

        NoChartBlockExecutor(TemplateReport report, PolyChartBlock block, Map parameters, BlockSequenceExecutor engine) {
            super(report, block, parameters, engine);
        }

        public long execute4Expand(Actor actor) {
            return System.currentTimeMillis();
        }

        public ResultBlock execute4Poly(Actor actor, long start_time) {
            ResultChartBlock result = actor.getChartBlock4Ploy(null);
            try {
                tplBlock.cloneWidthoutCC(result);
            } catch (CloneNotSupportedException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
            release(start_time);
            return result;
        }
    }
}
