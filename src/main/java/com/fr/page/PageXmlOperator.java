package com.fr.page;

import com.fr.page.stable.PaperSetting;
import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.stable.unit.FU;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import java.awt.Image;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * 页面xml: &lt;Page&gt;带纸张(长度以FU计)和页面图片(PNG, Base64). 多页时放在&lt;Pages&gt;中.
 */
public class PageXmlOperator implements PageXmlProvider {

    public void xmlizable(ReportPageProvider page, OutputStream out, boolean readReportSettings) throws Exception {
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));
        writer.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        writer.print("<Page readReportSettings=\"" + readReportSettings + "\">");
        PaperSettingProvider ps = page.getPaperSetting();
        if (ps != null && ps.getPaperSize() != null) {
            Margin m = ps.getMargin();
            writer.print("<PaperSetting orientation=\"" + ps.getOrientation() + "\" width=\"" + ps.getPaperSize().getWidth().toFU()
                    + "\" height=\"" + ps.getPaperSize().getHeight().toFU() + "\"");
            if (m != null) {
                writer.print(" top=\"" + m.getTop().toFU() + "\" left=\"" + m.getLeft().toFU()
                        + "\" bottom=\"" + m.getBottom().toFU() + "\" right=\"" + m.getRight().toFU() + "\"");
            }
            writer.print("/>");
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write((RenderedImage) page.toImage(true, false), "png", png);
        writer.print("<Image>" + Base64.getEncoder().encodeToString(png.toByteArray()) + "</Image>");
        writer.print("</Page>");
        writer.flush();
    }

    public BaseSinglePagePrintable[] deXmlizable4SinglePage(InputStream in) throws Exception {
        Document doc = parse(in);
        NodeList pages = doc.getElementsByTagName("Page");
        List list = new ArrayList();
        for (int i = 0; i < pages.getLength(); i++) {
            Element page = (Element) pages.item(i);
            SinglePagePrintable printable = new SinglePagePrintable(null, readPaperSetting(page), Integer.valueOf(i), null);
            printable.setReadreportsettings(!"false".equals(page.getAttribute("readReportSettings")));
            printable.setImage(readImage(page));
            list.add(printable);
        }
        return (BaseSinglePagePrintable[]) list.toArray(new BaseSinglePagePrintable[list.size()]);
    }

    /**
     * The page xml as a document; a document type declaration is refused, the pages have none.
     */
    static Document parse(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder().parse(in);
    }

    static PaperSettingProvider readPaperSetting(Element page) {
        NodeList settings = page.getElementsByTagName("PaperSetting");
        if (settings.getLength() == 0) {
            return null;
        }
        Element e = (Element) settings.item(0);
        PaperSetting ps = new PaperSetting();
        ps.setOrientation(parseInt(e.getAttribute("orientation")));
        ps.setPaperSize(new PaperSize(FU.getInstance(parseLong(e.getAttribute("width"))), FU.getInstance(parseLong(e.getAttribute("height")))));
        if (e.hasAttribute("top")) {
            Margin m = new Margin();
            m.setTop(FU.getInstance(parseLong(e.getAttribute("top"))));
            m.setLeft(FU.getInstance(parseLong(e.getAttribute("left"))));
            m.setBottom(FU.getInstance(parseLong(e.getAttribute("bottom"))));
            m.setRight(FU.getInstance(parseLong(e.getAttribute("right"))));
            ps.setMargin(m);
        }
        return ps;
    }

    static Image readImage(Element page) throws Exception {
        NodeList images = page.getElementsByTagName("Image");
        if (images.getLength() == 0) {
            return null;
        }
        byte[] bytes = Base64.getDecoder().decode(images.item(0).getTextContent().trim());
        return ImageIO.read(new ByteArrayInputStream(bytes));
    }

    private static int parseInt(String s) {
        return s == null || s.length() == 0 ? 0 : Integer.parseInt(s);
    }

    private static long parseLong(String s) {
        return s == null || s.length() == 0 ? 0 : Long.parseLong(s);
    }
}
