package com.fr.report.core.block;

import com.fr.report.poly.AbstractResPolyReport;
import com.fr.report.worksheet.PageRWorkSheet;

/**
 * 聚合报表的各个结果块合在一起的一张结果表.
 */
public class PolyResultWorkSheet extends PageRWorkSheet {

    public PolyResultWorkSheet() {
    }

    /**
     * 取聚合报表的页面设置
     */
    public void copyReportAttr(AbstractResPolyReport repo) {
        // A null report leaves the sheet's current settings untouched.
        if (repo != null) {
            setReportSettings(repo.getReportSettings());
        }
    }
}
