package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;

import java.io.OutputStream;
import java.util.List;

/**
 * 按纸张分页导出的基类: 报表按纸张分页, 再把这组页面导出.
 */
public abstract class AbstractPageSetExporter<T> extends AbstractAppExporter<T> {

    private List paperSettingList;

    /**
     * @param paperSettingList 每张报表的纸张设置, 可为null
     */
    protected AbstractPageSetExporter(List paperSettingList) {
        this.paperSettingList = paperSettingList;
    }

    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        if (book == null) {
            throw new Exception("Report can not be null!");
        }
        // The report is paged with the paper settings before export; the page set must be released
        // afterwards.
        PageSetProvider pageSet = book.generateReportPageSet(paperSettingList).traverse4Export();
        try {
            export(out, pageSet);
        } finally {
            // Released even when the export throws.
            pageSet.release();
        }
    }
}
