package com.fr.page;

import java.awt.Image;
import java.net.URL;

/**
 * 打印时下载下来的页面的缓存.
 */
public abstract class BaseSingleReportCache {

    /**
     * 第index页的图片
     */
    public abstract Image getPageImage(URL url, int index) throws Exception;

    /**
     * 清掉缓存
     */
    public abstract void clearReportPageCache();
}
