/*
 * Paints a barcode for a cell's text, and also serialises it to XML and to a JSON image. The text
 * and a BarcodeAttr together describe the code. setText drops text containing Chinese unless the
 * attribute type is 16, and paint draws nothing while text is null. paint builds a BarcodeImpl
 * from this painter and applies the style's font, scaled to the resolution, plus any solid
 * background colour. It then centres the barcode in the cell and restores the caller's font.
 * toJSONObject renders the same painting into an image and embeds it as Base64 PNG.
 */
package com.fr.report.cell.painter;

import com.fr.base.Base64;
import com.fr.base.FRContext;
import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.cell.cellattr.BarcodeAttr;
import com.fr.report.cell.cellattr.core.CellUtils;
import com.fr.report.cell.painter.barcode.BarcodeException;
import com.fr.report.cell.painter.barcode.BarcodeImpl;
import com.fr.report.cell.painter.barcode.core.BarCodeUtils;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.pinyin.ChineseHelper;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;

public class BarcodePainter extends TagPainter {
    private String text = null;
    private BarcodeAttr barcodeAttr;

    public BarcodePainter() {

    }

    /**
     * barcodeAttr must be assigned before setText, because setText reads its type.
     */
    public BarcodePainter(BarcodeAttr barcodeAttr, String text) {
        this.barcodeAttr = barcodeAttr;
        setText(text);
    }

    public BarcodeAttr getBarcodeAttr() {
        return this.barcodeAttr;
    }

    public void setBarcodeAttr(BarcodeAttr barcodeAttr) {
        this.barcodeAttr = barcodeAttr;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        // 含中文的文本只允许类型16的条码
        if (ChineseHelper.containChinese(text) && barcodeAttr.getType() != 16) {
            // Rejected text is stored as null rather than kept, so paint then draws nothing.
            this.text = null;
        } else {
            this.text = text;
        }
    }


    /**
     * 画条码
     *
     * @param g
     * @param width      画图的单元格宽
     * @param height     画图的单元格高
     * @param resolution 分辨率
     * @param background 样式
     */
    public void paint(Graphics g, int width, int height, int resolution, Style background) {
        if (text == null) {
            return;
        }

        // The caller's font is saved so the finally block can restore it whether drawing succeeds
        // or throws.
        Font old = g.getFont();
        try {
            // Build the barcode
            BarcodeImpl impl = BarCodeUtils.getBarcodeImpl(this);

            if (background.getFRFont() != null) {
                Font bgFont = background.getFRFont();
                // Font sizes are in points, 1/72 inch, so scaling by resolution / 72 gives device
                // size. For example, a 9 pt font at resolution 96 becomes 12.
                Font font = bgFont.deriveFont(bgFont.getSize2D() * resolution / 72.0F);
                impl.setFont(font);
                g.setFont(font);
                impl.setForeground(background.getFRFont().getForeground());
            } else {
                // Without a style font only the graphics font is set. impl keeps its own font and
                // foreground.
                Font font = FRFont.getInstance();
                Font frFont = font.deriveFont(font.getSize2D() * resolution / 72.0F);
                g.setFont(frFont);
            }

            Background bg = background.getBackground();
            // Only a solid colour background is passed on. Other background types leave impl's
            // background unchanged.
            if (bg != null && bg instanceof ColorBackground) {
                impl.setBackground(((ColorBackground) bg).getColor());
            }
            // Centres the barcode. For example, a 200-wide cell and a 150-wide barcode give tx 25.
            // A barcode larger than the cell gives a negative offset, so it overhangs on both
            // sides.
            double tx = (width - impl.getWidth()) / 2;
            double ty = (height - impl.getHeight()) / 2;
            impl.draw((Graphics2D) g, (int) tx, (int) ty);
        } catch (BarcodeException exp) {
            // Barcode errors are logged rather than thrown, and the caller's font is still
            // restored.
            FRContext.getLogger().error(exp.getMessage(), exp);
        } finally {
            g.setFont(old);
        }
    }

    public String toString() {
        return "";
    }

    public Object clone() throws CloneNotSupportedException {
        // No field is cloned here, so whatever the superclass clone copies by reference stays
        // shared.
        BarcodePainter painter = (BarcodePainter) super.clone();

        return painter;
    }

    /**
     * 输出XML
     *
     * @param writer
     */
    public void writeXML(XMLPrintWriter writer) {
        // Everything sits inside one XMLable element. Superclass content comes first, then the
        // BarCodeText tag, then the attribute if it is set.
        writer.startTAG("XMLable");
        super.writeXML(writer);
        writer.startTAG("BarCodeText").attr("barcodeText", text).end();
        if (barcodeAttr != null) {
            barcodeAttr.writeXML(writer);
        }
        writer.end();
    }

    /**
     * 读取XML
     *
     * @param reader
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("BarCodeText".equalsIgnoreCase(tagName)) {
                String barcodeText;
                // A missing attribute leaves the current text as is. Text read here bypasses
                // setText, so the Chinese-text rule is not applied on reading.
                if ((barcodeText = reader.getAttrAsString("barcodeText", null)) != null) {
                    text = barcodeText;
                }
            } else if ("BarcodeAttr".equalsIgnoreCase(tagName)) {
                // A fresh BarcodeAttr is filled from the XML and then replaces the field.
                BarcodeAttr old = new BarcodeAttr();
                old.readXML(reader);
                barcodeAttr = old;
            }
        }
    }

    /**
     * equals
     *
     * @param o
     * @return 返回是否相等
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        return o instanceof BarcodePainter &&
                ComparatorUtils.equals(((BarcodePainter) o).getBarcodeAttr(), barcodeAttr) &&
                ComparatorUtils.equals(((BarcodePainter) o).getText(), text);
    }

    public JSONObject toJSONObject(NodeVisitor nodeVisitor, Repository repository, int width, int height) throws JSONException {
        // The painter is drawn at the repository's resolution into a width-by-height image, which
        // is sent PNG-encoded in Base64.
        Image image = CellUtils.value2Image(this, repository.getResolution(), null, width, height);
        return new JSONObject().put("type", "image")
                .put("value", Base64.encode(image, "png"))
                .put("imageLayout", 4);
    }
}
