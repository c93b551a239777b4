package com.fr.page;

import com.lowagie.text.pdf.PdfContentByte;

import java.awt.Graphics2D;

/**
 * 把一页画到PDF中: 以点(1/72英寸)为单位, 纸张大小的一块画布.
 */
public class PDF2Painter extends PagePainter {

    private PdfContentByte contentByte;

    public PDF2Painter(ReportPageProvider page, PdfContentByte contentByte, Integer resolution, Boolean withPaper) {
        // There is no Graphics2D yet. convert creates one on the PDF canvas and sets it before
        // drawing.
        super(page, null, resolution, withPaper);
        this.contentByte = contentByte;
    }

    public void convert() {
        float width = page.getPaperWidth().toPixF(72);
        float height = page.getPaperHeight().toPixF(72);
        Graphics2D g = contentByte.createGraphics(width, height);
        try {
            // Converts pixels at resolution to points. At 96 the scale is 0.75, so 96 pixels are
            // drawn as 72 points.
            g.scale(72D / resolution, 72D / resolution);
            this.g2d = g;
            super.convert();
        } finally {
            g.dispose();
        }
    }
}
