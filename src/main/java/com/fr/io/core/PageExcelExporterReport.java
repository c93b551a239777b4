package com.fr.io.core;

import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.report.ECReport;
import com.fr.stable.FT;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页导出Excel时的一个sheet: 报表的页面中落在一段页列和一段页行内的那些, 按它们的页位置拼成一张报表.
 * 页面之间按原来的分页加分页符.
 */
public class PageExcelExporterReport extends PageGridExcelReport {

    private ECReport report;

    /**
     * @param report         报表
     * @param pageSet        报表的页面
     * @param columnPage     页列的范围, 从1开始, 含from不含to
     * @param rowPage        页行的范围, 从1开始, 含from不含to
     * @param columnAndPage  from为前面报表的总页数, to为所有报表的总页数, 用于页码
     * @param maxXYPage      报表的页列数和页行数
     * @param writeOrderType 页面的顺序, 0先向下再向右, 1先向右再向下; 页面按自己的页位置放, 与顺序无关
     */
    public PageExcelExporterReport(ECReport report, PageSetProvider pageSet, FT columnPage, FT rowPage, FT columnAndPage,
                                   int[] maxXYPage, int writeOrderType) {
        super(createGrid(pageSet, columnPage, rowPage, columnAndPage, maxXYPage), false);
        this.report = report;
    }

    private static ReportPageProvider[][] createGrid(PageSetProvider pageSet, FT columnPage, FT rowPage, FT columnAndPage, int[] maxXYPage) {
        // Page ranges are 1-based, from inclusive and to exclusive, cut at the last page: from 1
        // to 10 with 3 page columns gives min(10, 4) - 1 = 3 columns; an empty range gives 0.
        int columns = Math.max(0, Math.min(columnPage.to, maxXYPage[0] + 1) - columnPage.from);
        int rows = Math.max(0, Math.min(rowPage.to, maxXYPage[1] + 1) - rowPage.from);
        ReportPageProvider[][] grid = new ReportPageProvider[rows][columns];
        for (int j = 0; j < pageSet.size(); j++) {
            ReportPageProvider page = pageSet.getPage(j);
            ClippedPageProvider clipped = ExporterUtils.support(page);
            if (clipped == null) {
                continue;
            }
            // getXY is 0-based: XY 2 with from 2 gives grid position 2 + 1 - 2 = 1.
            int x = clipped.getXY()[0] + 1 - columnPage.from;
            int y = clipped.getXY()[1] + 1 - rowPage.from;
            if (x >= 0 && x < columns && y >= 0 && y < rows) {
                // Only pages inside the ranges are changed, and they are changed in place:
                // numbering continues after the earlier reports' pages, and the total counts the
                // pages of all reports.
                page.setTotalPages(columnAndPage.to);
                page.setCurrentPageNumber(page.getCurrentPageNumber() + columnAndPage.from);
                grid[y][x] = page;
            }
        }
        // 缺页的位置去掉, 没有页面的行也去掉
        List<ReportPageProvider[]> result = new ArrayList<ReportPageProvider[]>();
        // Later pages in a row shift left into a gap, so a page's grid column need not match its
        // page column.
        for (int y = 0; y < rows; y++) {
            List<ReportPageProvider> line = new ArrayList<ReportPageProvider>();
            for (int x = 0; x < columns; x++) {
                if (grid[y][x] != null) {
                    line.add(grid[y][x]);
                }
            }
            if (!line.isEmpty()) {
                result.add(line.toArray(new ReportPageProvider[line.size()]));
            }
        }
        // The rows can differ in length.
        return result.toArray(new ReportPageProvider[result.size()][]);
    }

    /**
     * Settings, header and footer come from the report, not from the pages.
     */
    public ReportSettingsProvider getReportSettings() {
        return report.getReportSettings();
    }

    public ReportHFProvider getHeader(int scope) {
        return report.getHeader(scope);
    }

    public ReportHFProvider getFooter(int scope) {
        return report.getFooter(scope);
    }
}
