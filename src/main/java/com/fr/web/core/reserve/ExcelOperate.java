/*
 * Builds Excel export collections from a request and a report session. The extype parameter and
 * the workbook's report types choose between a zipped large-data export and a simple,
 * sheet-per-page or paged Excel exporter. Registered ExcelExportAppProvider plug-ins whose
 * exportType matches are asked before the built-in exporters. When a response is given, its
 * content headers (zip, xlsx or xls) are set first, and the chosen exporter and record type are
 * stored in the returned collection.
 */
package com.fr.web.core.reserve;

import com.fr.base.ExcelUtils;
import com.fr.general.DeclareRecordType;
import com.fr.io.collection.ExportCollection;
import com.fr.io.exporter.AppExporter;
import com.fr.io.exporter.ExcelExportType;
import com.fr.io.exporter.ExcelExporter;
import com.fr.io.exporter.LargeDataPageExcelExporter;
import com.fr.io.exporter.PageExcelExporter;
import com.fr.io.exporter.PageToSheetExcelExporter;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.ExtraReportClassManager;
import com.fr.report.core.A.A.A;
import com.fr.report.core.A.A.C;
import com.fr.report.core.ReportUtils;
import com.fr.report.fun.ExcelExportAppProvider;
import com.fr.web.Browser;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.utils.ExportUtils;
import com.fr.web.utils.WebUtils;

import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExcelOperate extends DefaultOperate{

    /**
     * Does nothing. Excel and zip headers are set in createExcelExportCollection and
     * createLargeDataExportCollection instead.
     */
    @Override
    public void setContent(HttpServletRequest request, HttpServletResponse response,
                           String fileName, boolean calculate) {

    }

    @Override
    public void setContent(HttpServletRequest request, HttpServletResponse response,
                           ReportSessionIDInfor infor, String fileName, boolean calculate) {
        setContent(request, response, fileName, calculate);
    }

    public ExportCollection createCollection(final HttpServletRequest request, final HttpServletResponse response,
                                             final ReportSessionIDInfor infor, final String fileName) {
        return createExcelExportCollection(request, response, infor, fileName);
    }
    /**
     * 创建Excel格式导出exporter
     *
     * @param request http请求
     * @param infor   模板session信息
     * @return excel导出器
     */
    public AppExporter createExcelExporter(HttpServletRequest request, ReportSessionIDInfor infor) {
        // With a null response, both built-in paths skip header setting, so only the exporter is
        // selected and built.
        ExportCollection collection = createExcelExportCollection(request, null, infor, null);
        return collection == null ? new ExcelExporter(null) : collection.getExporter();
    }

    public ExportCollection createExcelExportCollection(HttpServletRequest request, HttpServletResponse response,
                                                        ReportSessionIDInfor infor, String fileName) {
        // The type may already have been rewritten to ldpage by createExcelExportType when the
        // workbook holds an A or C report.
        ExcelExportType excelExportType = this.createExcelExportType(request, infor);
        String type = excelExportType.getExportType();
        ExportCollection collection;
        if ("ldpage".equalsIgnoreCase(type)) {
            // Providers get the first try at a large-data export. The first matching provider that
            // returns a non-null collection wins, and a null return moves on to the next provider.
            for (ExcelExportAppProvider provider : (Set<ExcelExportAppProvider>) (Set) ExtraReportClassManager.getInstance().getArray("ExcelExportAppProvider")) {
                if (provider.exportType().equalsIgnoreCase(type)) {
                    collection = provider.createLargeDataExportCollection(request, response, infor, fileName, excelExportType);
                    if (collection != null) {
                        return collection;
                    }
                }
            }
            // No provider produced a collection, so the built-in zipped large-data exporter is
            // used.
            return createLargeDataExportCollection(request, response, infor, fileName, excelExportType);
        } else {
            if (response != null) {
                // xlsx headers need POI support and an unset isExcel2003 flag; otherwise xls
                // headers are written.
                if (ExcelUtils.checkThirdJarSupportPOI() && !WebUtils.getHTTPRequestBoolParameter(request, "isExcel2003")) {
                    ExportUtils.setExcel2007Content(response, fileName);
                } else {
                    ExportUtils.setExcelContent(response, fileName);
                }
            }
            collection = ExportCollection.create();
            // The exporter's version is set from the same isExcel2003 flag that chose the headers.
            this.createExcelExporter(collection, excelExportType, infor).setVersion(WebUtils.getHTTPRequestBoolParameter(request, "isExcel2003"));
            return collection;
        }
    }

    public ExcelExportType createExcelExportType(HttpServletRequest request, ReportSessionIDInfor infor) {
        String type = WebUtils.getHTTPRequestParameter(request, "extype");
        // The result starts from extype with paging on. Without a workbook, or with no A or C
        // report, extype passes through unchanged.
        boolean isPage = true;
        ResultWorkBook book = infor.getWorkBook2Show();
        if (book == null) {
            return new ExcelExportType(type, isPage);
        } else {
            for (int i = 0; i < book.getReportCount(); ++i) {
                // The first A or C report decides the result. "simple" turns paging off, and any
                // type except "sheet", even a missing one, becomes ldpage. For example,
                // extype=simple gives ldpage with isPage false, while extype=sheet stays sheet
                // with isPage true.
                if (book.getReport(i) instanceof A || book.getReport(i) instanceof C) {
                    if ("simple".equalsIgnoreCase(type)) {
                        isPage = false;
                    }

                    if (!"sheet".equalsIgnoreCase(type)) {
                        type = "ldpage";
                    }

                    return new ExcelExportType(type, isPage);
                }
            }

            return new ExcelExportType(type, isPage);
        }
    }

    public ExportCollection createLargeDataExportCollection(HttpServletRequest request, HttpServletResponse response, ReportSessionIDInfor infor, String fileName, ExcelExportType excelExportType) {
        Browser browser = Browser.resolve(request);
        if (response != null) {
            // Whether the zip download also sets a content type depends on the resolved browser.
            ExportUtils.setZipContext(response, fileName, browser.shouldSetContentTypeOnZipDownload());
        }
        // Paper settings come from the context book, and the paging flag from the export type. So
        // a simple request on an A or C workbook exports unpaged.
        LargeDataPageExcelExporter excelExporter = new LargeDataPageExcelExporter(ReportUtils.getPaperSettingListFromWorkBook(infor.getContextBook()), excelExportType.isPage());
        ExportCollection export = ExportCollection.create();
        export.setExporter(excelExporter);
        export.setRecordType(DeclareRecordType.EXPORT_TYPE_EXCEL_LARGE);
        return export;

    }

    public AppExporter<Boolean> createExcelExporter(ExportCollection export, ExcelExportType excelExportType, ReportSessionIDInfor infor) {
        // A provider whose exportType matches builds the exporter. The branches below then never
        // run, so nothing here sets the collection's exporter or record type.
        for (ExcelExportAppProvider provider : (Set<ExcelExportAppProvider>) (Set) ExtraReportClassManager.getInstance().getArray("ExcelExportAppProvider")) {
            if (provider.exportType().equalsIgnoreCase(excelExportType.getExportType())) {
                return provider.createAppExporter(export, excelExportType, infor);
            }
        }
        ExcelExporter dest;
        // The branches map "simple" to ExcelExporter, "sheet" to PageToSheetExcelExporter, and any
        // other or missing type to PageExcelExporter. Each stores its exporter and record type in
        // the collection, which callers read back through getExporter.
        if ("simple".equalsIgnoreCase(excelExportType.getExportType())) {//简单excel
            dest = new ExcelExporter(ReportUtils.getPaperSettingListFromWorkBook(infor.getContextBook()));
            export.setExporter(dest);
            export.setRecordType(DeclareRecordType.EXPORT_TYPE_EXCEL_ORIGINAL);
        } else if ("sheet".equalsIgnoreCase(excelExportType.getExportType())) {//分页分sheet excel
            dest = new PageToSheetExcelExporter(ReportUtils.getPaperSettingListFromWorkBook(infor.getContextBook()));
            export.setExporter(dest);
            export.setRecordType(DeclareRecordType.EXPORT_TYPE_EXCEL_PAGESHEET);
        } else {
            dest = new PageExcelExporter(ReportUtils.getPaperSettingListFromWorkBook(infor.getContextBook()));
            export.setExporter(dest);
            export.setRecordType(DeclareRecordType.EXPORT_TYPE_EXCEL_PAGE);
        }
        return dest;
    }


}
