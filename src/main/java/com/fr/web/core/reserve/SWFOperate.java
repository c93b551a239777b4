package com.fr.web.core.reserve;

import com.fr.general.DeclareRecordType;
import com.fr.io.collection.ExportCollection;
import com.fr.io.exporter.SWFExporter;
import com.fr.web.core.ReportSessionIDInfor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 导出SWF的操作: 所有页面上下排在一个SWF文件中.
 */
public class SWFOperate extends DefaultOperate {

    @Override
    public void setContent(HttpServletRequest request, HttpServletResponse response, String fileName, boolean calculate) {
        response.setContentType("application/x-shockwave-flash");
        response.setHeader("extension", "swf");
        // The file name is used as given with ".swf" appended, so "sales" downloads as sales.swf.
        response.setHeader("Content-disposition", "attachment; filename=" + fileName + ".swf");
    }

    public ExportCollection createCollection(HttpServletRequest request, HttpServletResponse response,
                                             ReportSessionIDInfor infor, String fileName) {
        ExportCollection collection = ExportCollection.create();
        // Unlike PDF, SVG and image, this exporter takes no paper settings from the book.
        collection.setExporter(new SWFExporter());
        collection.setRecordType(DeclareRecordType.EXPORT_TYPE_SWF);
        return collection;
    }
}
