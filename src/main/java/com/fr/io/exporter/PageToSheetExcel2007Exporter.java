/*
 * Writes one xlsx sheet per exported page. Page sets are built for every report that is neither
 * null nor an instance of A or C; those instances are only logged. Each page is then renumbered
 * against the workbook-wide total and written through its own PageToSheetExcelExporterReport.
 */
package com.fr.io.exporter;

import com.fr.base.FRContext;
import com.fr.cache.list.IntList;
import com.fr.io.core.PageToSheetExcelExporterReport;
import com.fr.io.exporter.excel.stream.StreamExcel2007Exporter;
import com.fr.io.exporter.poi.wrapper.POIWorkbookAction;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPageProvider;
import com.fr.report.core.A.A.A;
import com.fr.report.core.A.A.C;
import com.fr.report.report.Report;
import com.fr.report.report.ResultReport;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 按当前预览分页进行导出07,每页一个sheet
 */
public class PageToSheetExcel2007Exporter<T> extends StreamExcel2007Exporter<T> {

    public PageToSheetExcel2007Exporter(List paperSettingList) {
        super(paperSettingList);
    }

    @Override
    public void export(OutputStream out, ResultWorkBook wb) throws Exception {
        export(out, wb, false);
    }

    @Override
    protected void exportBook(ResultWorkBook wb, POIWorkbookAction action, List sheetNeedToDeleteIfException, List<String> exportNames, List<Report> reportLists, boolean paperSettingListCanBeRemoved)
            throws Exception {
        for (int i = 0; i < wb.getReportCount(); i++) {
            reportLists.add(wb.getReport(i));
        }
        List<PageSetProvider> pSets = new ArrayList<PageSetProvider>(wb.getReportCount());
        IntList preSizeOfPSets = new IntList(wb.getReportCount());
        int total = 0;

        for (int i = 0; i < wb.getReportCount(); i++) {
            // Instances of C or A are skipped with an error log. pSets and preSizeOfPSets hold
            // only the exported reports, in order, and stay parallel.
            if (wb.getReport(i) instanceof C || wb.getReport(i) instanceof A) {
                FRContext.getLogger().error("Report index :" + (i + 1) + ", Layer Report can not export by this way");
            } else if (wb.getReport(i) != null) {
                PaperSettingProvider paperSetting = paperSettingList != null && !paperSettingList.isEmpty() ? (PaperSettingProvider) paperSettingList.get(i) : null;
                PageSetProvider pSet = ((ResultReport) reportLists.get(i)).generateReportPageSet(paperSetting).traverse4Export();
                pSets.add(pSet);
                // The offset is stored before this set's size is added: sets of 2 and 4 pages get
                // offsets 0 and 2 and a total of 6.
                preSizeOfPSets.add(total);
                total += pSet.size();
            }
        }
        for (int i = 0; i < pSets.size(); i++) {
            PageSetProvider pageSet = pSets.get(i);
            for (int j = 0; j < pageSet.size(); j++) {

                ReportPageProvider rpp = pageSet.getPage(j);
                rpp.setTotalPages(total);
                // Mutates the page itself, and must come before the sheet name is built, since the
                // name reads the updated number: page 1 of the second set above becomes Page3 of
                // 6.
                rpp.setCurrentPageNumber(rpp.getCurrentPageNumber() + preSizeOfPSets.get(i));

                PageToSheetExcelExporterReport report = new PageToSheetExcelExporterReport(rpp);
                innerExportReport(report, wb.getReportExportAttr(), "Page" + rpp.getCurrentPageNumber(), (SXSSFWorkbook) action.getWorkbook(), sheetNeedToDeleteIfException, exportNames, i);
            }

            if (!paperSettingListCanBeRemoved) {
                pageSet.release();
            }
        }
    }
}
