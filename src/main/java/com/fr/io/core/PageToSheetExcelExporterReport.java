package com.fr.io.core;

import com.fr.page.ReportHFProvider;
import com.fr.page.ReportPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.core.ReportHF;

/**
 * 分页分sheet导出Excel时的一个sheet: 一页的内容. 页面不带页眉页脚的内容, 所以它们为空.
 */
public class PageToSheetExcelExporterReport extends PageGridExcelReport {

    private ReportPageProvider page;

    public PageToSheetExcelExporterReport(ReportPageProvider page) {
        // One page as a one-by-one grid; with a single page there is nothing to break between.
        super(new ReportPageProvider[][]{new ReportPageProvider[]{page}}, true);
        this.page = page;
    }

    public ReportSettingsProvider getReportSettings() {
        return page.getReportSettings();
    }

    public ReportHFProvider getHeader(int scope) {
        // A fresh empty header on every call, whatever the scope.
        return new ReportHF();
    }

    public ReportHFProvider getFooter(int scope) {
        return new ReportHF();
    }
}
