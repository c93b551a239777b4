package com.fr.page;

/**
 * 一组页面.
 */
public interface PageSetProvider {

    /**
     * 没有页面的页面集
     */
    PageSetProvider EMPTY_PAGE = new com.fr.page.pageset.ArrayPageSet(new ReportPageProvider[0], false);

    /**
     * Number of pages in the set; EMPTY_PAGE gives 0.
     */
    int size();

    boolean isSizePredictable();

    boolean isPageCached();

    ReportPageProvider getPage(int pageIndex);

    PageSetProvider traverse4Export();

    void release();
}
