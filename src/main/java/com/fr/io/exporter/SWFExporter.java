/*
 * Renders every page of a page set into one SWF through SWFGraphics2D, stacking the pages
 * vertically. The canvas is as wide as the widest page and as tall as all page heights together,
 * in pixels at 144 for image mode or 96 otherwise. In image mode the pages are painted into a
 * BufferedImage that is then drawn into the SWF. PPAPI printing trims the left and top margins and
 * skips the printer-offset shift.
 */
package com.fr.io.exporter;

import com.fr.base.Margin;
import com.fr.base.background.ColorBackground;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PagePainterProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPageProvider;
import com.fr.report.core.ReportUtils;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.INCH;
import com.fr.stable.unit.UNIT;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PrinterJob;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.print.PrintService;
import javax.print.attribute.standard.MediaPrintableArea;

import org.freehep.graphicsio.swf.SWFGraphics2D;

/**
 * 输出所有的页面.
 */
public class SWFExporter extends AbstractAppExporter {

    /**
     * Passed to FU.getInstance and subtracted from the left and top margins in PPAPI mode.
     */
    private static final int PPAPI_DEFAULT_MARGIN = 1440000;
    private static final int DEFAULT_IMAGE_EXPORT_RESOLUTION = 144;
    /**
     * 是否以图片方式导出
     */
    private boolean isPrintAsImage;

    /**
     * 是否ppapi打印
     */
    private boolean isPPAPIPrint;

    public SWFExporter() {
        this(false, false);
    }

    /**
     * 构造swf导出类.
     *
     * @param isPrintAsImage 是否以图片方式导出
     * @param isPPAPIPrint   是否ppapi打印
     */
    public SWFExporter(boolean isPrintAsImage, boolean isPPAPIPrint) {
        this.isPrintAsImage = isPrintAsImage;
        this.isPPAPIPrint = isPPAPIPrint;
    }

    /**
     * The page set comes from the workbook's own paper settings and is released after the SWF is
     * written.
     */
    public void export(OutputStream out, ResultWorkBook wb) throws Exception {
        PageSetProvider pages = wb.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(wb));
        pages = pages.traverse4Export();
        export(out, pages);
        pages.release();
    }

    @Override
    public void export(OutputStream out, PageSetProvider pages) throws Exception {
        // A null stream or page set returns quietly with nothing written.
        if (out == null || pages == null) {
            return;
        }
        int maxWidth = 0;
        float maxHeight = 0;
        int resolution = isPrintAsImage ? DEFAULT_IMAGE_EXPORT_RESOLUTION : 96;
        List pageList = new ArrayList();
        boolean printVertical = false;
        // Collection stops at the first null page, so later pages are neither measured nor drawn.
        // printVertical is overwritten per page, so the last collected page's orientation decides
        // rotation for the whole output.
        for (int i = 0; i < pages.size(); i++) {
            ReportPageProvider page = pages.getPage(i);
            if (page == null) {
                break;
            }
            // Width takes the maximum and height the sum: pages of 800 by 1100 and 600 by 1100
            // pixels give an 800 by 2200 canvas.
            maxWidth = Math.max(maxWidth, page.getPaperWidth().toPixI(resolution));
            maxHeight += page.getPaperHeight().toPixF(resolution);
            PaperSettingProvider paperSetting = getPaperSetting(page);
            printVertical = paperSetting != null && paperSetting.getOrientation() == 1;
            pageList.add(page);
        }
        exportSwf(resolution, out, maxWidth, maxHeight, printVertical, pageList);
    }


    /**
     * Outside PPAPI mode the setting is returned untouched. Otherwise the left and top margins are
     * each set to their value minus the PPAPI_DEFAULT_MARGIN amount, or to zero when that
     * difference is not above zero.
     */
    private PaperSettingProvider getPaperSetting(ReportPageProvider page) {
        PaperSettingProvider paperSetting = page.getPaperSetting();
        if (!isPPAPIPrint) {
            return paperSetting;
        }
        Margin margin = paperSetting.getMargin();
        FU PpapiDefaultMarginU = FU.getInstance(PPAPI_DEFAULT_MARGIN);
        UNIT left = margin.getLeft();
        if (left.subtract(PpapiDefaultMarginU).more_than_zero()) {
            margin.setLeft(left.subtract(PpapiDefaultMarginU));
        } else {
            margin.setLeft(UNIT.ZERO);
        }
        UNIT top = margin.getTop();
        if (top.subtract(PpapiDefaultMarginU).more_than_zero()) {
            margin.setTop(top.subtract(PpapiDefaultMarginU));
        } else {
            margin.setTop(UNIT.ZERO);
        }
        return paperSetting;
    }

    /**
     * 导出swf 文件.
     */
    private void exportSwf(int resolution, OutputStream out, int maxWidth, float maxHeight, boolean printVertical,
                           List pages) {
        // 72 / resolution gives 0.75 at 96 and 0.5 at 144. The background is painted before the
        // scale, so it fills the full maxWidth by maxHeight canvas.
        double zoomFactor = 72D / resolution;
        //要写入的文件SWF文件的句柄
        SWFGraphics2D swfGraphics2D = new SWFGraphics2D(out, new Dimension(maxWidth, (int) maxHeight));
        swfGraphics2D.startExport();
        //背景填充为白色
        ColorBackground.getInstance(Color.white).paint(swfGraphics2D, new Rectangle2D.Double(0, 0, maxWidth, maxHeight));
        swfGraphics2D.scale(zoomFactor, zoomFactor);
        if (!isPPAPIPrint) {
            // Shifts the origin up and left by the default printer's printable-area offset,
            // converted from inches at 96 pixels per inch. No print service means no shift, and
            // exceptions are swallowed so export goes on unshifted.
            fixPrintArea(swfGraphics2D);
        }
        if (printVertical) {
            // The rotation comes after the scale, so the translate by -maxHeight works in the
            // rotated, scaled space.
            swfGraphics2D.rotate(Math.toRadians(90));
            swfGraphics2D.translate(0, -maxHeight);
        }
        // 图片方式打印时，所有页面画在一个BufferedImage里面，并将该Image使用SWF方式输出
        if (isPrintAsImage) {
            BufferedImage image = CoreGraphHelper.createBufferedImage(maxWidth, (int) maxHeight, BufferedImage.TYPE_INT_RGB);
            Graphics2D g2d = image.createGraphics();
            drawPage(g2d, zoomFactor, resolution, pages);
            // The image is canvas-sized in pixels and drawn through the scaled SWF graphics, so it
            // shrinks by zoomFactor like vector output.
            swfGraphics2D.drawImage(image, 0, 0, maxWidth, (int) maxHeight, null);
        } else {
            drawPage(swfGraphics2D, zoomFactor, resolution, pages);
        }
        swfGraphics2D.endExport();
    }

    private void fixPrintArea(SWFGraphics2D swfGraphics2D) {
        try {
            PrintService printService = PrinterJob.getPrinterJob().getPrintService();
            if (printService != null) {
                MediaPrintableArea printableArea = (MediaPrintableArea) printService
                        .getDefaultAttributeValue(MediaPrintableArea.class);
                swfGraphics2D.translate(-new INCH(printableArea.getX(MediaPrintableArea.INCH)).toPixI(96),
                        -new INCH(printableArea.getY(MediaPrintableArea.INCH)).toPixI(96));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shifts to each page's top, paints it with a PagePainterProvider from the "PagePainter"
     * factory entry, and shifts back so offsets never compound. The int cast truncates: heights of
     * 1100.6 put pages at 0, 1100 and 2201.
     */
    private void drawPage(Graphics2D g2d, double zoomFactor, int resolution, List pages) {
        float y = 0;
        int pageCount = pages.size();
        for (int i = 0; i < pageCount; i++) {
            ReportPageProvider rpp = (ReportPageProvider) pages.get(i);
            g2d.translate(0, (int) y);
            Object[] paras = {rpp, g2d, Integer.valueOf(String.valueOf(resolution)), true};
            HashMap map = new HashMap();
            map.put("0", ReportPageProvider.class);
            map.put("1", Graphics2D.class);
            Object instanceObjectFromClass = StableFactory.getMarkedInstanceObjectFromClass("PagePainter",
                    paras, map, PagePainterProvider.class);

            ((PagePainterProvider) instanceObjectFromClass).convert();
            g2d.translate(0, (int) -y);
            y += rpp.getPaperHeight().toPixF(resolution);
        }
    }

}
