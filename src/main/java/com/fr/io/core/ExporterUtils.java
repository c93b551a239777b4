package com.fr.io.core;

import com.fr.page.ClippedPageProvider;
import com.fr.page.ReportPageProvider;

import java.util.List;

/**
 * 导出时用的页面工具.
 */
public class ExporterUtils {

    private ExporterUtils() {
    }

    /**
     * 页面中可导出的剪切页: 报表页的第一个剪切页
     *
     * @param page 报表页
     * @return 剪切页, 页面为null或没有剪切页时为null
     */
    public static ClippedPageProvider support(ReportPageProvider page) {
        if (page == null) {
            return null;
        }
        List clippedPages = page.getClippedPageList();
        if (clippedPages == null || clippedPages.isEmpty()) {
            return null;
        }
        // Only the first clipped page is used; any further clipped pages of the page are not
        // exported.
        return (ClippedPageProvider) clippedPages.get(0);
    }
}
