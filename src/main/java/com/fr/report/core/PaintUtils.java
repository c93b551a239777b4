package com.fr.report.core;

import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.BaseHTMLWriterUtils;

import javax.swing.JEditorPane;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * 把单元格内容画成图片.
 */
public class PaintUtils {

    private PaintUtils() {
    }

    /**
     * 把html内容画成图片, 大小为rect的宽高, 内容从(x, y)开始画
     */
    public static BufferedImage createHTMLContentBufferedImage(String html, Rectangle rect, int x, int y, Style style) {
        // Both sizes are clamped to at least 1 because BufferedImage rejects zero or negative
        // sizes.
        int width = Math.max(1, rect.width);
        int height = Math.max(1, rect.height);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        JEditorPane pane = new JEditorPane("text/html", html == null ? "" : html);
        pane.setOpaque(false);
        // The pane gets only the space left after the (x, y) offset; e.g. a 100x40 rect with x=5,
        // y=2 gives a 95x38 pane.
        pane.setSize(width - x, height - y);
        Graphics2D g = image.createGraphics();
        g.translate(x, y);
        pane.paint(g);
        g.dispose();
        return image;
    }

    /**
     * 把Painter画成图片, 以img标签放到tag中
     */
    public static void paintTag(Painter painter, Repository repo, int width, int height, Style style, Tag tag) {
        // Same clamp as above, but the img tag below still gets the unclamped width and height.
        int w = Math.max(1, width);
        int h = Math.max(1, height);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        painter.paint(g, w, h, repo.getResolution(), style);
        g.dispose();
        tag.sub(BaseHTMLWriterUtils.createImageTag4RepoWithCheckVml(image, new Dimension(width, height), repo));
    }
}
