package com.fr.page.generator;

import com.fr.page.PaperSettingProvider;
import com.fr.report.report.ResultECReport;

/**
 * 聚合报表的分页: 聚合报表的各块已经合并到一张结果表中, 按纸张大小分页.
 */
public class PolyReportPageGenerator extends PaginateReportPageGenerator {

    /**
     * Adds nothing; paging is the PaginateReportPageGenerator behaviour.
     */
    public PolyReportPageGenerator(ResultECReport showReport, PaperSettingProvider paperSetting) {
        super(showReport, paperSetting);
    }
}
