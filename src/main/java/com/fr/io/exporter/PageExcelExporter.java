package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;

import java.io.OutputStream;
import java.util.List;

/**
 * 分页导出Excel: 按纸张分页后, 每张报表的页面一页接一页地写到一个sheet中.
 * Excel 2007交给PageExcel2007Exporter.
 */
public class PageExcelExporter<T> extends ExcelExporter<T> {

    public PageExcelExporter(List paperSettingList) {
        super(paperSettingList);
    }

    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        if (book == null) {
            throw new Exception("Report can not be null!");
        }
        // Formats other than Excel 2003 go to PageExcel2007Exporter with the same paper settings.
        if (!isExcel2003()) {
            new PageExcel2007Exporter(paperSettingList).export(out, book);
            return;
        }
        // Pages from every report go into this one sheet.
        PageSetProvider pages = book.generateReportPageSet(paperSettingList).traverse4Export();
        HSSFWorkbook wb = new HSSFWorkbook();
        Sheet sheet = wb.createSheet("Sheet1");
        writePages(wb, sheet, pages);
        wb.write(out);
        out.flush();
        // The page set is released only after the workbook has been written.
        pages.release();
    }
}
