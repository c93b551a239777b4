package com.fr.web.core.reserve;

import com.fr.general.DeclareRecordType;
import com.fr.io.collection.ExportCollection;
import com.fr.io.exporter.ImageExporter;
import com.fr.report.core.ReportUtils;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.utils.ExportUtils;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 导出图片的操作: 图片格式由请求的extype给出(png, jpg, gif, bmp), 默认png.
 */
public class ImageOperate extends DefaultOperate {

    private static String imageType(HttpServletRequest request) {
        String type = WebUtils.getHTTPRequestParameter(request, "extype");
        // The comparison ignores case, so "JPG" gives jpg. Anything else, including a missing
        // value or "jpeg", falls back to png.
        type = type == null ? "" : type.toLowerCase();
        return "jpg".equals(type) || "gif".equals(type) || "bmp".equals(type) ? type : "png";
    }

    @Override
    public void setContent(HttpServletRequest request, HttpServletResponse response, String fileName, boolean calculate) {
        // Both the header and the exporter read the type from the same request, so the declared
        // type matches the image written.
        ExportUtils.setImageContext(response, fileName, imageType(request));
    }

    public ExportCollection createCollection(HttpServletRequest request, HttpServletResponse response,
                                             ReportSessionIDInfor infor, String fileName) {
        ExportCollection collection = ExportCollection.create();
        // The page sizes come from the paper settings of the session's context book.
        collection.setExporter(new ImageExporter(ReportUtils.getPaperSettingListFromWorkBook(infor.getContextBook()), imageType(request)));
        collection.setRecordType(DeclareRecordType.EXPORT_TYPE_IMAGE);
        return collection;
    }
}
