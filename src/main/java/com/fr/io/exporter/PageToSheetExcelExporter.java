package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.page.pageset.ArrayPageSet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import java.io.OutputStream;
import java.util.List;

/**
 * 分页分sheet导出Excel: 按纸张分页后每页一个sheet. Excel 2007交给PageToSheetExcel2007Exporter.
 */
public class PageToSheetExcelExporter<T> extends ExcelExporter<T> {

    public PageToSheetExcelExporter(List paperSettingList) {
        super(paperSettingList);
    }

    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        if (book == null) {
            throw new Exception("Report can not be null!");
        }
        if (!isExcel2003()) {
            new PageToSheetExcel2007Exporter(paperSettingList).export(out, book);
            return;
        }
        export(out, book.generateReportPageSet(paperSettingList).traverse4Export());
    }

    /**
     * 每页写到自己的sheet中
     */
    public void export(OutputStream out, PageSetProvider pageSet) throws Exception {
        HSSFWorkbook wb = new HSSFWorkbook();
        // 每次导出用新的写入器, 样式只在这个工作簿中用
        ExcelExporter writer = new ExcelExporter(paperSettingList);
        for (int p = 0; hasPage(pageSet, p); p++) {
            ReportPageProvider page = pageSet.getPage(p);
            // Each page is wrapped in a one-page set so writePages writes just that page. Sheet
            // names count from 1: Page1, Page2.
            writer.writePages(wb, wb.createSheet("Page" + (p + 1)), new ArrayPageSet(new ReportPageProvider[]{page}, false));
        }
        // With no pages the workbook still gets one empty sheet.
        if (wb.getNumberOfSheets() == 0) {
            wb.createSheet("Sheet1");
        }
        wb.write(out);
        out.flush();
        // This releases the page set passed in by the caller.
        pageSet.release();
    }
}
