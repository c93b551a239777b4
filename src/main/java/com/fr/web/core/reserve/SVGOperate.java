package com.fr.web.core.reserve;

import com.fr.general.DeclareRecordType;
import com.fr.io.collection.ExportCollection;
import com.fr.io.exporter.SVGExporter;
import com.fr.report.core.ReportUtils;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.utils.ExportUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 导出SVG的操作.
 */
public class SVGOperate extends DefaultOperate {

    @Override
    public void setContent(HttpServletRequest request, HttpServletResponse response, String fileName, boolean calculate) {
        // The request and the calculate flag are not read, so every SVG export gets the same
        // headers.
        ExportUtils.setSVGContext(response, fileName);
    }

    public ExportCollection createCollection(HttpServletRequest request, HttpServletResponse response,
                                             ReportSessionIDInfor infor, String fileName) {
        ExportCollection collection = ExportCollection.create();
        // The page sizes come from the paper settings of the session's context book, read when the
        // collection is created.
        collection.setExporter(new SVGExporter(ReportUtils.getPaperSettingListFromWorkBook(infor.getContextBook())));
        collection.setRecordType(DeclareRecordType.EXPORT_TYPE_SVG);
        return collection;
    }
}
