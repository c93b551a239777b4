package com.fr.report.cell.painter.barcode;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * A barcode made of rows of modules (true for a dark module): one row of bars, or the rows of a
 * two-dimensional code. Drawn with a module width, the rows sharing the bar height, with its text
 * under the bars when asked.
 */
public class BarcodeImpl {

    /**
     * There must be at least one row, because getWidth reads the length of the first row.
     */
    private final boolean[][] modules;
    private final String text;
    private final double moduleWidth;
    private final int barHeight;
    private final boolean drawingText;
    /**
     * These defaults hold until the setters are called. The setters ignore null.
     */
    private Font font = new Font("Dialog", Font.PLAIN, 12);
    private Color foreground = Color.BLACK;
    private Color background = Color.WHITE;

    public BarcodeImpl(boolean[][] modules, String text, double moduleWidth, int barHeight, boolean drawingText) {
        this.modules = modules;
        this.text = text;
        // A non-positive module width falls back to 1, and a non-positive bar height to 30.
        this.moduleWidth = moduleWidth <= 0 ? 1 : moduleWidth;
        this.barHeight = barHeight <= 0 ? 30 : barHeight;
        this.drawingText = drawingText;
    }

    public void setFont(Font font) {
        if (font != null) {
            this.font = font;
        }
    }

    public void setForeground(Color foreground) {
        if (foreground != null) {
            this.foreground = foreground;
        }
    }

    public void setBackground(Color background) {
        if (background != null) {
            this.background = background;
        }
    }

    public int getWidth() {
        // Example: 95 modules of width 1.5 need 143 pixels, since 142.5 is rounded up.
        return (int) Math.ceil(modules[0].length * moduleWidth);
    }

    public int getHeight() {
        return barHeight + (drawingText ? textHeight() : 0);
    }

    private int textHeight() {
        return metrics().getHeight();
    }

    private FontMetrics metrics() {
        // Font metrics need a Graphics; a 1x1 scratch image supplies one without any drawing
        // target.
        BufferedImage scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = scratch.createGraphics();
        try {
            return g.getFontMetrics(font);
        } finally {
            g.dispose();
        }
    }

    /**
     * Draws the barcode with its top left corner at (x, y).
     */
    public void draw(Graphics2D g, int x, int y) {
        Color old = g.getColor();
        g.setColor(background);
        // Fills the whole area, text strip included, before the bars are drawn.
        g.fillRect(x, y, getWidth(), getHeight());
        g.setColor(foreground);
        for (int r = 0; r < modules.length; r++) {
            // Rows split barHeight by integer division, and each row ends where the next starts,
            // so there are no gaps. Example: 30 over 7 rows gives bounds 0, 4, 8, 12, 17, 21, 25,
            // 30.
            int top = y + r * barHeight / modules.length;
            int bottom = y + (r + 1) * barHeight / modules.length;
            for (int i = 0; i < modules[r].length; i++) {
                if (modules[r][i]) {
                    // Both edges are rounded from exact positions, so fractional module widths
                    // keep the total width. Every dark module is at least one pixel wide.
                    int left = x + (int) Math.round(i * moduleWidth);
                    int right = x + (int) Math.round((i + 1) * moduleWidth);
                    g.fillRect(left, top, Math.max(1, right - left), Math.max(1, bottom - top));
                }
            }
        }
        if (drawingText) {
            g.setFont(font);
            FontMetrics fm = g.getFontMetrics(font);
            // Centred under the bars. Text wider than the code starts left of x.
            int tx = x + (getWidth() - fm.stringWidth(text)) / 2;
            g.drawString(text, tx, y + barHeight + fm.getAscent());
        }
        g.setColor(old);
    }
}
