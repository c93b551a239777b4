package com.fr.io.exporter;

import com.fr.base.background.ColorBackground;
import com.fr.page.PagePainterProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.stable.bridge.StableFactory;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.freehep.graphicsio.svg.SVGGraphics2D;

/**
 * 导出SVG: 报表按纸张分页, 各页从上到下画在一张SVG图上.
 */
public class SVGExporter<T> extends AbstractPageSetExporter<T> {

    /**
     * Paper sizes, row offsets and the painter all use this resolution, so pages stack without
     * gaps or overlap.
     */
    private static final int RESOLUTION = 96;

    /**
     * @param paperSettingList 每张报表的纸张设置, 可为null
     */
    public SVGExporter(List paperSettingList) {
        super(paperSettingList);
    }

    public void export(OutputStream out, PageSetProvider pageSet) throws Exception {
        List<ReportPageProvider> pages = new ArrayList<ReportPageProvider>();
        // Width starts at 1 and height is clamped below, so the SVG size is never empty when there
        // are no pages.
        int width = 1;
        int height = 0;
        for (int i = 0; hasPage(pageSet, i); i++) {
            ReportPageProvider page = pageSet.getPage(i);
            if (page == null) {
                break;
            }
            pages.add(page);
            // The canvas is as wide as the widest page and as tall as all pages together. Two A4
            // pages at 96 dpi give about 794 by 2246.
            width = Math.max(width, page.getPaperWidth().toPixI(RESOLUTION));
            height += page.getPaperHeight().toPixI(RESOLUTION);
        }
        SVGGraphics2D svg = new SVGGraphics2D(out, new Dimension(width, Math.max(1, height)));
        // 文字写成SVG的text, 不画成图形
        Properties properties = new Properties();
        properties.setProperty(SVGGraphics2D.TEXT_AS_SHAPES, "false");
        svg.setProperties(properties);
        svg.startExport();
        // This uses the unclamped height, so with no pages nothing is filled.
        ColorBackground.getInstance(Color.white).paint(svg, new Rectangle2D.Double(0, 0, width, height));
        int y = 0;
        for (ReportPageProvider page : pages) {
            // Each painter draws from its own page's top-left. y is an absolute offset, so the
            // translation is undone after each page.
            svg.translate(0, y);
            // 页面画家按"PagePainter"标记取得, 同SWF导出
            HashMap types = new HashMap();
            types.put("0", ReportPageProvider.class);
            types.put("1", Graphics2D.class);
            Object painter = StableFactory.getMarkedInstanceObjectFromClass("PagePainter",
                    new Object[]{page, svg, Integer.valueOf(RESOLUTION), Boolean.TRUE}, types, PagePainterProvider.class);
            ((PagePainterProvider) painter).convert();
            svg.translate(0, -y);
            // This must match the height added up above, or pages would drift from the canvas
            // size.
            y += page.getPaperHeight().toPixI(RESOLUTION);
        }
        svg.endExport();
        out.flush();
    }
}
