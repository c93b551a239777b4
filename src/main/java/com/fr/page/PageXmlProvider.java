package com.fr.page;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 打印用的页面xml: 服务器把页面写成xml, 打印小程序读回来.
 */
public interface PageXmlProvider {

    /**
     * 把一页写成xml
     *
     * @param readReportSettings 打印时是否用这一页自己的纸张设置
     */
    void xmlizable(ReportPageProvider page, OutputStream out, boolean readReportSettings) throws Exception;

    /**
     * 读出xml中的各页
     */
    BaseSinglePagePrintable[] deXmlizable4SinglePage(InputStream in) throws Exception;
}
