/*
 * Measures and paints HTML rich text for report cells at 96 pixels per inch. When
 * AutoChangeLineAndDrawManager supplies a process, height measurement and image drawing go to it.
 * Otherwise the HTML is wrapped in a sized div, its pt sizes are rewritten as px by a small tag
 * scanner, and a JEditorPane lays it out. The pane's preferred size is then scaled so that its
 * width or height matches the requested one. convertPt2Px and convertPx2Pt share one scanner that
 * differs only in the unit it looks for and the formula it applies.
 */
package com.fr.report.core;

import com.fr.base.AutoChangeLineAndDrawManager;
import com.fr.base.Style;
import com.fr.report.cell.cellattr.core.RichTextConverter;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.bridge.ObjectHolder;
import com.fr.stable.fun.AutoChangeLineAndDrawProcess;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.HashMap;

import javax.swing.JEditorPane;

public class Html2ImageUtils {


    /**
     * Returns the height the HTML needs at the given width. A registered process answers first, so
     * the JEditorPane path is only used when there is none.
     */
    public static UNIT getHtmlHeight(String html, UNIT width, Style style) {
        AutoChangeLineAndDrawProcess process = AutoChangeLineAndDrawManager.getProcess();
        if (process != null) {
            return process.getHtmlHeight(html, width, new ObjectHolder(style));
        }
        double d_width = width.toPixD(96);
        StringBuffer sb = new StringBuffer()
                .append("<div style='width:")
                .append(d_width)
                .append("px;height:100%")
                .append(";'>");
        Dimension dimension = getHtmlContentDimension(RichTextConverter.wrapperSpan(html, style), sb);
        // The pane may lay content out wider than the div, so its preferred height is scaled by
        // the ratio of requested width to preferred width. Example: width 300 and a preferred size
        // of 400 x 100 give zoom 0.75 and 75 pixels; the int cast truncates any fraction.
        double d_zoom = d_width / dimension.getWidth();
        int pix_height = (int) (dimension.getHeight() * d_zoom);
        return FU.valueOfPix(pix_height, 96);
    }


    /**
     * Mirror of getHtmlHeight with the height fixed. It never consults the registered process and
     * always measures through JEditorPane; for example, height 50 and a preferred size of 200 x
     * 100 give a width of 100 pixels.
     */
    public static UNIT getHtmlWidth(String html, UNIT height, Style style) {
        double d_height = height.toPixD(96);
        StringBuffer sb = new StringBuffer()
                .append("<div style='height:")
                .append(d_height)
                .append("px;width:100%")
                .append(";'>");
        Dimension dimension = getHtmlContentDimension(RichTextConverter.wrapperSpan(html, style), sb);
        double d_zoom = d_height / dimension.getHeight();
        int pix_width = (int) (dimension.getWidth() * d_zoom);
        return FU.valueOfPix(pix_width, 96);
    }

    /**
     * Appends the pt-to-px converted HTML and the closing div to the caller's opening div, so sb
     * is changed in place. It returns the pane's preferred size without painting anything.
     */
    private static Dimension getHtmlContentDimension(String html, StringBuffer sb) {
        sb.append(convertPt2Px(html));
        sb.append("</div>");
        String fullHtml = sb.toString();

        JEditorPane jEditorPane = new JEditorPane();
        jEditorPane.setContentType("text/html");
        jEditorPane.setText(fullHtml);
        return jEditorPane.getPreferredSize();
    }

    /**
     * Draws into a new image the size of clip. Drawing is offset by startColumn and startRow, and
     * the offset is undone before the graphics object is disposed.
     */
    public static BufferedImage createHTMLContentBufferedImage(String html, Rectangle clip, int startColumn, int startRow, Style style) {
        int imageW = clip.width;
        int imageH = clip.height;
        BufferedImage bufferedImage = CoreGraphHelper.createBufferedImage(imageW, imageH, 6);
        Graphics2D g2d = bufferedImage.createGraphics();
        g2d.translate(startColumn, startRow);
        AutoChangeLineAndDrawProcess process = AutoChangeLineAndDrawManager.getProcess();
        if (process != null) {
            process.drawHtmlContext(g2d, html, new ObjectHolder(style), clip.width, clip.height, 96);
        } else {
            paintOnJEditorPane(html, g2d, clip.width, style);
        }
        g2d.translate(-startColumn, -startRow);
        bufferedImage.flush();
        g2d.dispose();
        return bufferedImage;
    }


    /**
     * Lays the HTML out at the given width, then paints the pane scaled so that its preferred
     * width fills width pixels. The scale is left on g2d after return. For example, width 200 and
     * a preferred width of 250 give zoom 0.8.
     */
    public static void paintOnJEditorPane(String html, Graphics2D g2d, int width, Style style) {
        if (width == 0) { //宽度为0时直接退出
            return;
        }
        StringBuffer sb = new StringBuffer()
                .append("<div style='width:")
                .append(width)
                .append("px;height:100%")
                .append(";'>")
                .append(convertPt2Px(RichTextConverter.wrapperSpan(html, style)).replaceAll("<img src='", "<img src='file:///"))
                .append("</div>");

        String fullHtml = sb.toString();
        JEditorPane jEditorPane = new JEditorPane();
        jEditorPane.setContentType("text/html");
        jEditorPane.setText(fullHtml);

        Dimension dimension = jEditorPane.getPreferredSize();

        g2d.setPaint(Color.WHITE);
        double zoom = width / (dimension.width * 1.0);
        g2d.scale(zoom, zoom); //固定缩放的大小, 根据宽度的比例来缩放
        jEditorPane.setSize(dimension);
        jEditorPane.paint(g2d);
    }


    /**
     * 将标签内以pt为单位的大小转化为px
     *
     * @param html html
     * @return 转化后的html
     */
    public static String convertPt2Px(String html) {
        return convert(html, new Pt2Px());
    }

    public static String convertPx2Pt(String html) {
        return convert(html, new Px2Pt());
    }

    /**
     * Copies html into sb and replaces each number that comes before the converter's unit inside a
     * tag. start marks the first character not yet copied. Only text between '<' and '>' is
     * examined; text outside tags passes through unchanged.
     */
    private static String convert(String html, PTX converter) {
        boolean inTag = false;
        int pIndex = -1;
        int start = 0;
        StringBuffer sb = new StringBuffer();
        char[] cs = html.toCharArray();
        char suffix = converter.getSuffix();
        HashMap<Double, Double> map = new HashMap<Double, Double>();
        for (int index = 0; index < cs.length; index++) {
            switch (cs[index]) {
                case '<':
                    inTag = true;
                    break;
                case '>':
                    inTag = false;
                    break;
            }
            if (inTag) {
                // A suffix character counts only when it directly follows the last 'p' seen, and
                // checkSecondChar tests that adjacency.
                if (cs[index] == suffix) {
                    start = checkSecondChar(index, pIndex, cs, start, sb, html, converter, map);
                } else if (cs[index] == 'p') {
                    pIndex = index;
                }
            }
        }

        sb.append(html.substring(start));
        return sb.toString();
    }

    /**
     * Searches back from the 'p' for ':' or a space, over at most nine characters and never before
     * start, and treats the text in between as the number. Example with Pt2Px: "font-size:12pt"
     * yields "12", which is written as "16.0px", and start moves past the 't'. If no delimiter is
     * found, nothing is replaced.
     */
    private static int checkSecondChar(int index, int pIndex, char[] cs, int start, StringBuffer sb, String html, PTX converter, HashMap<Double, Double> map) {
        if (pIndex != -1 && index - pIndex == 1) {
            int validStart = -1;
            int validEnd = -1;
            int maxTempCount = 10;
            int num = Math.min(maxTempCount, pIndex);
            int tempStart = pIndex - num;
            for (int i = pIndex - 1; i > tempStart && i >= start; i--) {
                if (cs[i] == ':' || cs[i] == ' ') {
                    validStart = i + 1;
                    break;
                }
            }
            validEnd = pIndex;
            if (validStart != -1 && validEnd != -1) {
                sb.append(html.substring(start, validStart)).append(converter.getActualSize(html.substring(validStart, validEnd), map));
                start = index + 1;
            }
            return start;
        } else {
            return start;
        }
    }

    /**
     * Strategy used by convert. getSuffix gives the second letter of the unit to find, and
     * getActualSize turns the number text into the replacement.
     */
    private interface PTX {

        static final char X_SUFFIX = 'x';
        static final char T_SUFFIX = 't';

        static final String PX = "px";
        static final String PT = "pt";

        char getSuffix();

        String getActualSize(String unit, HashMap<Double, Double> map);
    }

    private static class Px2Pt implements PTX {
        @Override
        public char getSuffix() {
            return X_SUFFIX;
        }

        @Override
        public String getActualSize(String unit, HashMap<Double, Double> temp) {
            try {
                double value = Double.parseDouble(unit.trim());
                double actualValue;
                if (temp.containsKey(value)) {
                    actualValue = temp.get(value);
                } else {
                    actualValue = 72 * value / 96;
                    temp.put(value, actualValue);
                }
                return actualValue + PT;
            } catch (Exception e) {
                return unit + PX;
            }
        }
    }

    private static class Pt2Px implements PTX {
        @Override
        public char getSuffix() {
            return T_SUFFIX;
        }

        @Override
        public String getActualSize(String unit, HashMap<Double, Double> temp) {
            try {
                double value = Double.parseDouble(unit.trim());
                double actualValue;
                if (temp.containsKey(value)) {
                    actualValue = temp.get(value);
                } else {
                    actualValue = 96 * value / 72;
                    temp.put(value, actualValue);
                }
                return actualValue + PX;
            } catch (Exception e) {
                return unit + PT;
            }
        }
    }
}
