package com.fr.report.poly;

import com.fr.base.Margin;
import com.fr.base.Style;
import com.fr.page.ClippedChartPage;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.report.cell.FloatElement;
import com.fr.report.report.ResultReport;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;

/**
 * Cuts the piece of a chart block that lies on one page: the whole chart is placed so that the
 * part of it on the earlier pages (hSpace to the left, vSpace above) falls before the page, and
 * the piece is as large as the part of the block on the page, at most the printable part of the
 * paper. The result sheet the block is in is not needed to cut a chart.
 */
public class PolyChartBlockPageGenerator {

    private UnitRectangle bounds;
    private PaperSettingProvider paperSetting;
    private UNIT hSpace;
    private UNIT vSpace;
    private int paperCol;
    private int paperRow;

    /**
     * report is not kept, because cutting a chart needs no result sheet.
     */
    public PolyChartBlockPageGenerator(ResultReport report, UnitRectangle bounds, PaperSettingProvider paperSetting,
                                       UNIT hSpace, UNIT vSpace, int paperCol, int paperRow) {
        this.bounds = bounds;
        this.paperSetting = paperSetting;
        // A null space means the block starts on this page.
        this.hSpace = hSpace == null ? UNIT.ZERO : hSpace;
        this.vSpace = vSpace == null ? UNIT.ZERO : vSpace;
        this.paperCol = paperCol;
        this.paperRow = paperRow;
    }

    /**
     * The piece of the chart block on the page.
     */
    public ClippedPageProvider generatePage(ResultChartBlock block) {
        UnitRectangle blockBounds = block.getBounds();
        FloatElement chart = new FloatElement(block.getChartPainter());
        // Negative offsets shift the chart so that the part on earlier pages falls before the
        // page; for example, an hSpace of 300 puts the left edge of the chart at -300.
        chart.setLeftDistance(UNIT.ZERO.subtract(hSpace));
        chart.setTopDistance(UNIT.ZERO.subtract(vSpace));
        chart.setWidth(blockBounds.width);
        chart.setHeight(blockBounds.height);
        chart.setStyle(Style.getInstance().deriveBackground(null));
        // Without given bounds, the whole block size is used.
        UNIT width = bounds == null ? blockBounds.width : bounds.width;
        UNIT height = bounds == null ? blockBounds.height : bounds.height;
        return new ClippedChartPage(chart, min(width, printableWidth()), min(height, printableHeight()), paperCol, paperRow);
    }

    private UNIT printableWidth() {
        if (paperSetting == null || paperSetting.getPaperSize() == null) {
            // Null means no limit, and min then keeps the size of the block.
            return null;
        }
        // Landscape swaps the paper width and height.
        UNIT width = paperSetting.getOrientation() == PaperSettingProvider.LANDSCAPE
                ? paperSetting.getPaperSize().getHeight() : paperSetting.getPaperSize().getWidth();
        Margin margin = paperSetting.getMargin();
        if (margin != null) {
            width = width.subtract(margin.getLeft()).subtract(margin.getRight());
        }
        return width;
    }

    private UNIT printableHeight() {
        if (paperSetting == null || paperSetting.getPaperSize() == null) {
            return null;
        }
        UNIT height = paperSetting.getOrientation() == PaperSettingProvider.LANDSCAPE
                ? paperSetting.getPaperSize().getWidth() : paperSetting.getPaperSize().getHeight();
        Margin margin = paperSetting.getMargin();
        if (margin != null) {
            height = height.subtract(margin.getTop()).subtract(margin.getBottom());
        }
        return height;
    }

    private static UNIT min(UNIT a, UNIT b) {
        // a must not be null; a null b means no limit.
        if (b == null || a.toFU() <= b.toFU()) {
            return a;
        }
        return b;
    }
}
