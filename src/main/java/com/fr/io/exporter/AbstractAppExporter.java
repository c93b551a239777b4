package com.fr.io.exporter;

import com.fr.page.PageSetProvider;

/**
 * 导出器的基类: 记着导出的版本.
 */
public abstract class AbstractAppExporter<T> implements AppExporter<T> {

    /**
     * Excel 2003 until setVersion says otherwise.
     */
    private boolean excel2003 = true;

    public void setVersion(boolean excel2003) {
        this.excel2003 = excel2003;
    }

    public boolean isExcel2003() {
        return excel2003;
    }

    /**
     * 页面集中是否有这一页: 页数已知时看序号, 否则看能否取到这一页
     */
    protected static boolean hasPage(PageSetProvider pageSet, int index) {
        // When the size is unknown, the first index without a page ends the loops that call this.
        return pageSet.isSizePredictable() ? index < pageSet.size() : pageSet.getPage(index) != null;
    }
}
