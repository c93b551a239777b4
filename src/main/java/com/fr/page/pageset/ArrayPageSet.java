package com.fr.page.pageset;

import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;

/**
 * 已经全部生成好的一组页面.
 */
public class ArrayPageSet extends PageSet {

    private ReportPageProvider[] pages;

    /**
     * @param pages      页面
     * @param renumber   是否按数组中的位置重设页码(从1开始)和总页数
     */
    public ArrayPageSet(ReportPageProvider[] pages, boolean renumber) {
        // A null array is treated as an empty page set.
        this.pages = pages == null ? new ReportPageProvider[0] : pages;
        if (renumber) {
            for (int i = 0; i < this.pages.length; i++) {
                if (this.pages[i] != null) {
                    // Numbers follow array positions, so a null slot still uses up a number and
                    // counts toward the total.
                    this.pages[i].setCurrentPageNumber(i + 1);
                    this.pages[i].setTotalPages(this.pages.length);
                }
            }
        }
    }

    public int size() {
        return pages.length;
    }

    public boolean isSizePredictable() {
        return true;
    }

    public boolean isPageCached() {
        return true;
    }

    public ReportPageProvider getPage(int pageIndex) {
        // Out-of-range indices return null rather than throwing.
        if (pageIndex < 0 || pageIndex >= pages.length) {
            return null;
        }
        return pages[pageIndex];
    }

    /**
     * 页面已经全部生成, 遍历导出时可以直接用自己
     */
    public PageSetProvider traverse4Export() {
        return this;
    }

    public void release() {
        // Drops the pages: size becomes 0 and getPage returns null afterwards.
        pages = new ReportPageProvider[0];
    }
}
