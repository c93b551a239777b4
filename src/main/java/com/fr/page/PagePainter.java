package com.fr.page;

import java.awt.Graphics2D;
import java.awt.Image;

/**
 * 把一页按指定分辨率画到Graphics2D上.
 */
public class PagePainter implements PagePainterProvider {

    protected ReportPageProvider page;
    protected Graphics2D g2d;
    protected int resolution;
    protected boolean withPaper;

    /**
     * @param page       页
     * @param g2d        画到这里
     * @param resolution 分辨率
     * @param withPaper  是否留出页边距
     */
    public PagePainter(ReportPageProvider page, Graphics2D g2d, Integer resolution, Boolean withPaper) {
        this.page = page;
        this.g2d = g2d;
        // A missing resolution means 96, and a missing withPaper means margins are kept.
        this.resolution = resolution == null ? 96 : resolution.intValue();
        this.withPaper = withPaper == null || withPaper.booleanValue();
    }

    public void convert() {
        ReportPageProvider p = page.deriveResolution(resolution);
        // A ReportPage draws straight onto g2d. Any other page is drawn as a transparent image at
        // the top-left corner.
        if (p instanceof ReportPage) {
            ((ReportPage) p).paint(g2d, withPaper);
        } else {
            Image image = p.toImage(withPaper, true);
            g2d.drawImage(image, 0, 0, null);
        }
    }
}
