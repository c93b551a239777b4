package com.fr.io.exporter;

import com.fr.io.core.PageToSheetExcelExporterReport;
import com.fr.io.exporter.excel.stream.StreamExcel2007Exporter;
import com.fr.io.exporter.poi.wrapper.POIWorkbookAction;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPageProvider;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.report.report.ResultReport;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 大数据量的Excel导出: 每张报表写成一个xlsx文件, 一起打成zip包. 按页导出时每页一个sheet,
 * 否则整张报表按Excel 2007的行列上限分成sheet.
 */
public class LargeDataPageExcelExporter<T> extends StreamExcel2007Exporter<T> {

    /**
     * When true, each paper page of a report becomes its own sheet. Otherwise the whole report is
     * exported by innerExportReports.
     */
    private boolean page;
    // 正在写入zip的报表
    private int currentReport;

    public LargeDataPageExcelExporter(List paperSettingList, boolean page) {
        super(paperSettingList);
        this.page = page;
    }

    @Override
    public void export(OutputStream os, ResultWorkBook book, boolean paperSettingListCanBeRemoved) throws Exception {
        if (book == null) {
            throw new Exception("Report can not be null!");
        }
        ZipOutputStream zip = new ZipOutputStream(os);
        // write(byte[], int, int) is overridden because FilterOutputStream would otherwise pass
        // the bytes to the zip one at a time.
        OutputStream entryOut = new FilterOutputStream(zip) {
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
            }

            // POI关闭它写入的流, 而zip中还要写别的文件
            public void close() throws IOException {
                // Flushes only, so the zip stays open for the next entry.
                flush();
            }
        };
        Set<String> names = new HashSet<String>();
        for (int i = 0; i < book.getReportCount(); i++) {
            // This must be set before super.export, because exportBook picks the report to write
            // by this index.
            currentReport = i;
            zip.putNextEntry(new ZipEntry(entryName(book.getReportName(i), i, names)));
            // Each call writes one complete xlsx workbook into the current zip entry.
            super.export(entryOut, book, paperSettingListCanBeRemoved);
            zip.closeEntry();
        }
        zip.finish();
        os.flush();
    }

    private static String entryName(String reportName, int index, Set<String> used) {
        // A null or empty name becomes Sheet plus the 1-based index, and characters not allowed in
        // file names become underscores. Names are compared ignoring case, so Sales and sales give
        // Sales.xlsx and sales(2).xlsx.
        String name = reportName == null || reportName.length() == 0 ? "Sheet" + (index + 1) : reportName.replaceAll("[\\\\/:*?\"<>|]", "_");
        String result = name;
        for (int k = 2; used.contains(result.toLowerCase()); k++) {
            result = name + "(" + k + ")";
        }
        used.add(result.toLowerCase());
        return result + ".xlsx";
    }

    /**
     * 只写正在导出的那张报表
     */
    @Override
    protected void exportBook(ResultWorkBook book, POIWorkbookAction action, List sheetNeedToDeleteIfException, List<String> exportNames,
                              List<Report> reportLists, boolean paperSettingListCanBeRemoved) throws Exception {
        // All reports are listed so that indexes match the book, but only currentReport is
        // written.
        for (int i = 0; i < book.getReportCount(); i++) {
            reportLists.add(book.getReport(i));
        }
        Report report = reportLists.get(currentReport);
        if (page && report instanceof ResultReport) {
            // The paper setting is taken by report index. A null or shorter list gives null.
            PaperSettingProvider paperSetting = paperSettingList != null && currentReport < paperSettingList.size()
                    ? (PaperSettingProvider) paperSettingList.get(currentReport) : null;
            PageSetProvider pageSet = ((ResultReport) report).generateReportPageSet(paperSetting).traverse4Export();
            for (int j = 0; j < pageSet.size(); j++) {
                ReportPageProvider rpp = pageSet.getPage(j);
                innerExportReport(new PageToSheetExcelExporterReport(rpp), book.getReportExportAttr(), "Page" + rpp.getCurrentPageNumber(),
                        (SXSSFWorkbook) action.getWorkbook(), sheetNeedToDeleteIfException, exportNames, currentReport);
            }
            if (!paperSettingListCanBeRemoved) {
                pageSet.release();
            }
        } else if (report instanceof ResultECReport) {
            innerExportReports((ResultECReport) report, book, action, sheetNeedToDeleteIfException, exportNames, reportLists, currentReport);
        }
        // A report that wrote nothing still gets one blank sheet, so the xlsx has at least one
        // sheet.
        if (action.getNumberOfSheets() == 0) {
            action.getWorkbook().createSheet();
        }
    }
}
