package com.fr.web.core.reserve;

import com.fr.io.collection.ExportCollection;
import com.fr.web.core.ReportSessionIDInfor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 一种导出格式的操作: 设置响应的内容类型和下载文件名, 创建导出用的收集器.
 */
public interface Operate {

    /**
     * 设置响应的Content-Type和Content-disposition
     *
     * @param fileName  下载的文件名(不含扩展名)
     * @param calculate 导出前是否要计算报表
     */
    void setContent(HttpServletRequest request, HttpServletResponse response, String fileName, boolean calculate);

    /**
     * 同上, 带上模板的session信息
     */
    void setContent(HttpServletRequest request, HttpServletResponse response, ReportSessionIDInfor infor,
                    String fileName, boolean calculate);

    /**
     * @return 带着该格式的导出器和记录类型的收集器
     */
    ExportCollection createCollection(HttpServletRequest request, HttpServletResponse response,
                                      ReportSessionIDInfor infor, String fileName);
}
