/*
 * Works out the download file name for an export and picks, by export format, an operate that sets
 * the response content and builds the export collection. The name comes from the request's
 * file-name parameter, then the session's __filename__ parameter, then the web title, and is
 * finally encoded for the requesting browser.
 */
package com.fr.web.core.reserve;

import com.fr.data.NetworkHelper;
import com.fr.io.collection.ExportCollection;
import com.fr.report.fun.impl.AbstractExportExtension;
import com.fr.web.Browser;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionIDInfor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 默认的导出扩展, 按导出格式创建对应的收集器.
 */
public class DefaultExportExtension extends AbstractExportExtension {
    /**
     * 通过request获得文件名字的编码
     * 
     * @param request
     *            请求
     *            
     * @return 文件名字的编码
     * 
     * @throws Exception 异常
     */
    public String fileName(HttpServletRequest request, final SessionIDInfor infor) throws Exception {
        String name = NetworkHelper.getHTTPRequestFileNameParameter(request);
        if (name == null) {
            name = (String) infor.getParameterValue("__filename__");
        }
        if (name == null) {
            // Whitespace and commas become underscores. For example, the title "Sales Report, Q1"
            // becomes "Sales_Report__Q1" before encoding.
            name = infor.getWebTitle().replaceAll("\\s", "_").replaceAll(",", "_");
        }
        return Browser.resolve(request).getEncodedFileName4Download(name);
    }

    @Override
    public ExportCollection createCollection(final HttpServletRequest request, final HttpServletResponse response,
                                             final ReportSessionIDInfor infor, final String formatStr,
                                             final String fileName, final boolean calculate) throws Exception {
        // The format is lowercased before lookup, so "EXCEL" and "excel" reach the same operate.
        Operate operate = ExportFactory.getOperate(formatStr.toLowerCase());
        if (operate != null) {
            //将fileName传入对应的operate供setContent方法使用
            operate.setContent(request, response, infor, fileName, calculate);
            //创建不同的收集器
            return operate.createCollection(request, response, infor, fileName);
        }
        // An unknown format still yields an empty collection, not null.
        return ExportCollection.create();
    }

}
