package com.fr.io.exporter;

import com.fr.page.PDF2Painter;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

import java.io.OutputStream;
import java.util.List;

/**
 * 导出PDF: 报表按纸张分页, 每页画到PDF中自己纸张大小的一页上.
 */
public class PDFExporter<T> extends AbstractPageSetExporter<T> {

    /**
     * Pixels per inch handed to the page painter.
     */
    private static final int RESOLUTION = 96;

    // PDF阅读器打开文档时运行的JavaScript, 可为null
    private String openScript;

    /**
     * @param paperSettingList 每张报表的纸张设置, 可为null
     */
    public PDFExporter(List paperSettingList) {
        super(paperSettingList);
    }

    /**
     * @param openScript PDF阅读器打开文档时运行的JavaScript, 如打开打印对话框
     */
    public void setOpenScript(String openScript) {
        this.openScript = openScript;
    }

    public void export(OutputStream out, PageSetProvider pageSet) throws Exception {
        Document document = null;
        PdfWriter writer = null;
        for (int i = 0; hasPage(pageSet, i); i++) {
            ReportPageProvider page = pageSet.getPage(i);
            if (page == null) {
                break;
            }
            // 72 is PDF points per inch, so the paper size is given in points. For example, an
            // 8.5-inch width gives 612 points.
            Rectangle size = new Rectangle(page.getPaperWidth().toPixF(72), page.getPaperHeight().toPixF(72));
            // The document is created with the first page's size. Later sizes are set before
            // newPage because setPageSize applies to the page begun next.
            if (document == null) {
                document = new Document(size, 0, 0, 0, 0);
                writer = PdfWriter.getInstance(document, out);
                // Closing the document then leaves the caller's stream open.
                writer.setCloseStream(false);
                document.open();
            } else {
                document.setPageSize(size);
                document.newPage();
            }
            new PDF2Painter(page, writer.getDirectContent(), Integer.valueOf(RESOLUTION), Boolean.TRUE).convert();
            // The page is drawn only through direct content, so it is marked non-empty to keep
            // iText from dropping it.
            writer.setPageEmpty(false);
        }
        if (document == null) {
            // 没有页面时一张空白页, PDF不能没有页
            document = new Document(PageSize.A4);
            writer = PdfWriter.getInstance(document, out);
            writer.setCloseStream(false);
            document.open();
            writer.setPageEmpty(false);
        }
        if (openScript != null) {
            // Added while the document is still open, before close.
            writer.addJavaScript(openScript);
        }
        document.close();
        out.flush();
    }
}
