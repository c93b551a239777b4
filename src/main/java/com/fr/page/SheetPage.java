package com.fr.page;

import com.fr.report.core.ReportUtils;
import com.fr.report.report.ResultECReport;
import com.fr.report.report.ResultReport;
import com.fr.stable.FT;

/**
 * 不分页的一页: 整张报表.
 */
public class SheetPage extends ReportPage {

    public SheetPage(ResultReport report) {
        // One page numbered 1 whose settings come from the report itself.
        super((ResultECReport) report, 1, 0, 0, ReportUtils.getReportSettings(report));
        ResultECReport ec = (ResultECReport) report;
        // One row range and one column range, each from 0 to the report's count, so the single
        // clipped page covers the whole result.
        addClippedPage(new ClippedECPage(ec, ec, 1, getPaperSetting(),
                new FT[]{new FT(0, ec.getRowCount())}, new FT[]{new FT(0, ec.getColumnCount())}, 0, 0));
        setTotalPages(1);
    }
}
