/*
 * Writes a result workbook as a streamed xlsx and cuts each report's exported pages into a grid of
 * sheets. A cut is made where the running row or column totals of the pages pass the Excel 2007
 * limits. export hands the whole workbook to LargeDataPageExcelExporter when any report is an
 * instance of A or C. Otherwise exportBook builds every report's page set and page offset, and
 * calculateXYArea fills the x and y split lists by page order. Each pair of ranges becomes one
 * PageExcelExporterReport, written as its own sheet.
 */
package com.fr.io.exporter;

import com.fr.cache.list.IntList;
import com.fr.general.Inter;
import com.fr.io.core.ExporterUtils;
import com.fr.io.core.PageExcelExporterReport;
import com.fr.io.exporter.excel.stream.StreamExcel2007Exporter;
import com.fr.io.exporter.poi.wrapper.POIWorkbookAction;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.core.A.A.A;
import com.fr.report.core.A.A.C;
import com.fr.report.core.ReportUtils;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.report.ResultReport;
import com.fr.stable.ExportConstants;
import com.fr.stable.FT;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

import java.io.OutputStream;
import java.util.List;

/**
 * 导出excel07分页导出逻辑
 */
public class PageExcel2007Exporter<T> extends StreamExcel2007Exporter<T> {

    public PageExcel2007Exporter(List paperSettingList) {
        super(paperSettingList);
    }

    @Override
    public void export(OutputStream out, ResultWorkBook wb) throws Exception {
        // Uses false for paperSettingListCanBeRemoved; exportBook treats false as leave to release
        // each report's page set once its sheets are written.
        export(out, wb, false);
    }

    @Override
    public void export(OutputStream out, ResultWorkBook wb, boolean paperSettingListCanBeRemoved) throws Exception {
        if (wb == null) {
            throw new Exception("Report can not be null!");
        }
        // The first report that is an instance of A or C sends the entire workbook, with the same
        // settings and flag, to LargeDataPageExcelExporter, and the return skips this exporter's
        // paging path.
        for (int i = 0; i < wb.getReportCount(); i++) {
            if (wb.getReport(i) instanceof A || wb.getReport(i) instanceof C) {
                new LargeDataPageExcelExporter(paperSettingList, true).export(out, wb, paperSettingListCanBeRemoved);
                return;
            }
        }
        super.export(out, wb, paperSettingListCanBeRemoved);
    }

    @Override
    protected void exportBook(ResultWorkBook wb, POIWorkbookAction action, List sheetNeedToDeleteIfException, List<String> exportNames, List<Report> reportLists, boolean paperSettingListCanBeRemoved)
            throws Exception {
        for (int i = 0; i < wb.getReportCount(); i++) {
            reportLists.add(wb.getReport(i));
        }
        // Both arrays are indexed by report index; wbInnerPageCount fills them and returns the
        // page total across all reports.
        PageSetProvider[] pageSets = new PageSetProvider[wb.getReportCount()];
        int[] supportPagesOfPreviousReports = new int[wb.getReportCount()];
        int allPages = wbInnerPageCount(wb, pageSets, supportPagesOfPreviousReports, reportLists);

        //每个子报表
        for (int i = 0; i < wb.getReportCount(); i++) {
            ECReport report;
            // A report that is not an ECReport aborts the whole export with the localized overlap
            // error rather than being skipped.
            try {
                report = (ECReport) reportLists.get(i);
            } catch (ClassCastException e) {
                throw new Exception(Inter.getLocText("FR-Engine_Excel_Export_Error_For_Overlap"));
            }
            PageSetProvider pageSet = pageSets[i];

            IntList xPoints = new IntList();
            IntList yPoints = new IntList();
            //默认就有个1
            xPoints.add(1);
            yPoints.add(1);
            int[] xyPageNum = calculateXYArea(pageSet, report, xPoints, yPoints);
            int maxColumnNumber = xyPageNum[0];
            int maxRowNumber = xyPageNum[1];
            //默认xy方向分割页数都为1. 按行还是按列
            int writeOrderType = xyPageNum[2];
            int[] maxXYPage = new int[]{maxColumnNumber, maxRowNumber};
            //当前报表属于的总页码
            FT columnAndPage = new FT(supportPagesOfPreviousReports[i], allPages);
            //x方向分割
            for (int z = 0; z < xPoints.size(); z++) {
                // Each column range runs from this split point to the next, and the last one to
                // maxColumnNumber + 1: xPoints 1, 4 with 6 page columns give ranges 1 to 4 and 4
                // to 7.
                FT columnPage = new FT(xPoints.get(z), z != xPoints.size() - 1 ? xPoints.get(z + 1) : maxColumnNumber + 1);
                //y方向分割
                for (int y = 0; y < yPoints.size(); y++) {
                    FT rowPage = new FT(yPoints.get(y), y != yPoints.size() - 1 ? yPoints.get(y + 1) : maxRowNumber + 1);

                    PageExcelExporterReport pageExcelExporterReport = new PageExcelExporterReport(report, pageSet, columnPage, rowPage, columnAndPage, maxXYPage, writeOrderType);
                    // The first x and y parts keep the bare report name and later parts add their
                    // 1-based number, so report Sales at z = 1, y = 1 becomes Sales_2_2.
                    String slideName = wb.getReportName(i) + (z == 0 ? "" : ("_" + (z + 1))) + (y == 0 ? "" : ("_" + (y + 1)));
                    // The cast requires the action to wrap an SXSSFWorkbook.
                    innerExportReport(pageExcelExporterReport, wb.getReportExportAttr(), slideName, (SXSSFWorkbook) action.getWorkbook(), sheetNeedToDeleteIfException, exportNames, i);
                }

            }

            if (!paperSettingListCanBeRemoved) {
                pageSet.release();
            }
        }
    }


    /**
     * Builds one traversed page set per non-null report, using the paper setting at the same
     * index, or null when the list is null or empty, so a non-empty list needs an entry per
     * report. Offsets are stored before sizes are added: sizes 3 and 5 give offsets 0 and 3 and a
     * return of 8.
     */
    private int wbInnerPageCount(ResultWorkBook wb, PageSetProvider[] psps, int[] pageCountOfPreviousReports, List<Report> reportLists) {
        int totalCount = 0;
        for (int i = 0; i < wb.getReportCount(); i++) {
            if (wb.getReport(i) != null) {
                psps[i] = ((ResultReport) reportLists.get(i)).generateReportPageSet(
                        paperSettingList != null && !paperSettingList.isEmpty() ? (PaperSettingProvider) paperSettingList.get(i) : null
                ).traverse4Export();
                pageCountOfPreviousReports[i] = totalCount;
                totalCount += psps[i].size();
            }
        }
        return totalCount;
    }

    /**
     * Page order 0 goes to calculateY and any other value to calculateX; the order comes back as
     * the third element.
     */
    @SuppressWarnings("unused")
    private int[] calculateXYArea(PageSetProvider ps, ECReport report, IntList xPoints, IntList yPoints) {
        //计算每个子报表的xy方向分割页数
        int maxColumnNumber = 0;
        int maxRowNumber = 0;
        int writeOrderType = 0;
        ReportSettingsProvider settings = ReportUtils.getReportSettings(report);
        writeOrderType = settings.getPageOrder();
        //按行
        if (writeOrderType == 0) {
            //该方向分割页数
            int[] xyPage = calculateY(ps, xPoints, yPoints);
            maxColumnNumber = xyPage[0];
            maxRowNumber = xyPage[1];
        } else {
            //该方向分割页数
            int[] xyPage = calculateX(ps, xPoints, yPoints);
            maxColumnNumber = xyPage[0];
            maxRowNumber = xyPage[1];
        }
        return new int[]{maxColumnNumber, maxRowNumber, writeOrderType};
    }

    /**
     * 按照行方向导出来判断X轴分页情况 (但是在excel是竖向分页的)
     */
    private int[] calculateY(PageSetProvider ps, IntList xPoints, IntList yPoints) {
        //该方向的分割页数
        int maxColumnNumber = 0;
        int lastColumn = 0;
        int lastRow = 0;
        int colSum = 0;
        int rowSum = 0;
        //按照行数超过2007 excel行数限制就要分开了
        for (int j = 0; j < ps.size(); j += 1) {
            // Walks only the leading run of pages whose y coordinate keeps rising, so lastRow ends
            // as the page-row count. A page whose rows push the running total past MAX_ROWS_2007
            // opens a split at its own 1-based row and restarts the sum with its rows.
            ClippedPageProvider cpp = ExporterUtils.support(ps.getPage(j));
            if (lastRow >= cpp.getXY()[1] + 1) {
                break;
            }
            lastRow = cpp.getXY()[1] + 1;
            rowSum += cpp.getRowCount();
            if (rowSum > ExportConstants.MAX_ROWS_2007) {
                yPoints.add(lastRow);
                rowSum = cpp.getRowCount();
            }
        }

        // Assumes a full grid: 6 pages with y coordinates 0, 1, 2, 0, 1, 2 give lastRow 3 and 2
        // page columns.
        maxColumnNumber = ps.size() / lastRow;

        //按照列数超过2007 excel列数限制就要分开了
        for (int j = 0; j < ps.size(); j += lastRow) {
            // Stepping by lastRow reaches the first page of each page column; a page that pushes
            // the column total past MAX_COLS_2007 opens an x split at its 1-based column.
            ClippedPageProvider cpp = ExporterUtils.support(ps.getPage(j));
            colSum += cpp.getColumnCount();
            if (colSum > ExportConstants.MAX_COLS_2007) {
                xPoints.add(cpp.getXY()[0] + 1);
                colSum = cpp.getColumnCount();
            }
        }
        return new int[]{maxColumnNumber, lastRow};
    }

    /**
     * 按照列方向导出来判断X轴分页情况  (但是在excel是横向分页的)
     */
    private int[] calculateX(PageSetProvider ps, IntList xPoints, IntList yPoints) {
        //该方向分割页数
        int maxRowNumber = 0;
        int lastColumn = 0;
        int lastRow = 0;
        int colSum = 0;
        int rowSum = 0;
        //按照列数超过2007 excel列数限制就要分开了
        for (int j = 0; j < ps.size(); j += 1) {
            // Same as calculateY with the axes swapped: the leading run of pages with rising x
            // sets lastColumn, and column overflow opens splits; with 6 pages at x 0, 1, 0, 1, 0,
            // 1 there are 2 columns and 3 rows.
            ClippedPageProvider cpp = ExporterUtils.support(ps.getPage(j));
            if (lastColumn >= cpp.getXY()[0] + 1) {
                break;
            }
            lastColumn = cpp.getXY()[0] + 1;
            colSum += cpp.getColumnCount();
            if (colSum > ExportConstants.MAX_COLS_2007) {
                xPoints.add(lastColumn);
                colSum = cpp.getColumnCount();
            }
        }
        maxRowNumber = ps.size() / lastColumn;

        //按照行数超过2007 excel行数限制就要分开了
        for (int j = 0; j < ps.size(); j += lastColumn) {
            ClippedPageProvider cpp = ExporterUtils.support(ps.getPage(j));
            rowSum += cpp.getRowCount();
            if (rowSum > ExportConstants.MAX_ROWS_2007) {
                yPoints.add(cpp.getXY()[1] + 1);
                rowSum = cpp.getRowCount();
            }
        }
        return new int[]{lastColumn, maxRowNumber};
    }

}
