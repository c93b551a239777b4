package com.fr.io.exporter;

import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.rtf.RtfWriter2;

import javax.imageio.ImageIO;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * 导出Word(RTF格式的文档): 报表按纸张分页, 每页的图片放在文档中自己纸张大小的一页上.
 */
public class WordExporter<T> extends AbstractPageSetExporter<T> {


    /**
     * @param paperSettingList 每张报表的纸张设置, 可为null
     */
    public WordExporter(List paperSettingList) {
        super(paperSettingList);
    }

    public void export(OutputStream out, PageSetProvider pageSet) throws Exception {
        // The A4 size is replaced by the first page's size before the document is opened.
        Document document = new Document(PageSize.A4, 0, 0, 0, 0);
        RtfWriter2 writer = RtfWriter2.getInstance(document, out);
        // Closing the document leaves the caller's stream open.
        writer.setCloseStream(false);
        boolean opened = false;
        for (int i = 0; hasPage(pageSet, i); i++) {
            ReportPageProvider page = pageSet.getPage(i);
            if (page == null) {
                break;
            }
            float width = page.getPaperWidth().toPixF(72);
            float height = page.getPaperHeight().toPixF(72);
            // This is set before open or newPage because the size applies to the page begun next.
            document.setPageSize(new Rectangle(width, height));
            if (!opened) {
                document.open();
                opened = true;
            } else {
                document.newPage();
            }
            // The page is rendered to PNG bytes, which iText reads as an image.
            Image image = Image.getInstance(toPNG(page.toImage()));
            // Paper sizes are in points (72 per inch) and margins are 0, so the image fills its
            // page whatever its pixel size.
            image.scaleAbsolute(width, height);
            document.add(image);
        }
        if (!opened) {
            // With no pages the document still gets one A4 page holding an empty paragraph.
            document.open();
            document.add(new Paragraph(""));
        }
        document.close();
        out.flush();
    }

    /**
     * The image must be fully loaded. A width or height of -1 would make the BufferedImage
     * constructor throw.
     */
    private static byte[] toPNG(java.awt.Image image) throws Exception {
        BufferedImage buffered;
        // A BufferedImage is written as it is. Any other image is first drawn into an ARGB copy.
        if (image instanceof BufferedImage) {
            buffered = (BufferedImage) image;
        } else {
            buffered = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = buffered.createGraphics();
            g.drawImage(image, 0, 0, null);
            g.dispose();
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(buffered, "png", bytes);
        return bytes.toByteArray();
    }
}
