package com.fr.web.core.reserve;

import com.fr.general.DeclareRecordType;
import com.fr.io.collection.ExportCollection;
import com.fr.io.exporter.CSVExporter;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.utils.ExportUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 导出CSV或文本的操作.
 */
public class CSVOperate extends DefaultOperate {

    /**
     * This is fixed at construction; ExportFactory shares one instance per flag across all
     * requests.
     */
    private boolean text;

    /**
     * @param text 为true时导出制表符分隔的文本
     */
    public CSVOperate(boolean text) {
        this.text = text;
    }

    @Override
    public void setContent(HttpServletRequest request, HttpServletResponse response, String fileName, boolean calculate) {
        if (text) {
            // The headers and the record type follow the same flag, so the file type matches its
            // content.
            ExportUtils.setTextContext(response, fileName);
        } else {
            ExportUtils.setCSVContext(response, fileName);
        }
    }

    public ExportCollection createCollection(HttpServletRequest request, HttpServletResponse response,
                                             ReportSessionIDInfor infor, String fileName) {
        ExportCollection collection = ExportCollection.create();
        // A new collection and exporter are made on each call, and the operate itself keeps no
        // request state.
        collection.setExporter(new CSVExporter(text));
        collection.setRecordType(text ? DeclareRecordType.EXPORT_TYPE_TEXT : DeclareRecordType.EXPORT_TYPE_CSV);
        return collection;
    }
}
