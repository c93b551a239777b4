package com.fr.page.generator;

import com.fr.page.PaperSettingProvider;
import com.fr.report.report.ResultECReport;
import com.fr.stable.unit.UNIT;

import java.util.ArrayList;
import java.util.List;

/**
 * 不分页: 整张报表放在一页里.
 */
public class SheetPageGenerator extends PageGenerator {

    private int rowCount;
    private int columnCount;

    public SheetPageGenerator(ResultECReport showReport, PaperSettingProvider paperSetting) {
        super(showReport, paperSetting);
    }

    /**
     * Page width and height are ignored: the whole report is always one page.
     */
    protected void calcPageCount(int rowSize, int colSize, UNIT pageWidth, UNIT pageHeight) {
        // Kept for the range lists below, which return empty ranges if this has not run.
        this.rowCount = rowSize;
        this.columnCount = colSize;
        pageCount = 1;
    }

    protected List get_page_column_ft_LL() {
        return single(columnCount);
    }

    protected List get_page_row_ft_LL() {
        return single(rowCount);
    }

    /**
     * A list of pages, each a list of ranges: here one page holding one range from 0 to count.
     */
    private static List single(int count) {
        List ftList = new ArrayList();
        ftList.add(new com.fr.stable.FT(0, count));
        List pages = new ArrayList();
        pages.add(ftList);
        return pages;
    }
}
