/*
 * Writes client edits back into a session's writable workbook, recalculates the cells that depend
 * on them, and renders report panes. An edit arrives as workbook XML. It is parsed into a
 * throwaway WorkBook, and each of its cells is copied through the subclass's saveCellElement into
 * the session's result workbook, with attachments and Decrypt values converted on the way.
 * readContent locks the session, imports stashed JSON data once per distinct stash string, then
 * writes one report pane to the response. calculateCells and present answer with JSON for
 * recalculated cells or for a single cell's presented value.
 */
package com.fr.web.data;

import com.fr.base.Base64;
import com.fr.base.BaseUtils;
import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.Painter;
import com.fr.base.ResultFormula;
import com.fr.base.Utils;
import com.fr.base.present.Present;
import com.fr.cache.Attachment;
import com.fr.data.TableDataSource;
import com.fr.form.ui.MultiFileEditor;
import com.fr.general.ComparatorUtils;
import com.fr.general.DeclareRecordType;
import com.fr.general.Decrypt;
import com.fr.general.FArray;
import com.fr.general.FRLogManager;
import com.fr.general.FRLogger;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.main.FineBook;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.page.ResultReportProvider;
import com.fr.performance.PerformanceManager;
import com.fr.report.ExtraReportClassManager;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.WidgetAttrElem;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.cell.cellattr.core.CellUtils;
import com.fr.report.core.engine.ReportWriteHost;
import com.fr.report.core.namespace.SimpleCellValueNameSpace;
import com.fr.report.core.reserve.RelationElem;
import com.fr.report.fun.ReportHeavyTDProcessor;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.report.ResultReport;
import com.fr.report.report.WriteECReport;
import com.fr.report.web.WebWrite;
import com.fr.report.worksheet.CalculatableReport;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.unit.FU;
import com.fr.stable.xml.FRFile;
import com.fr.web.AttachmentHelper;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Subclasses must supply getDeclareRecordType and saveCellElement; prepareCalPresent4Recal,
 * doPresent4Recal and doHyperlink4Recal are optional hooks that return null or do nothing by
 * default.
 */
public abstract class CalculatableAction extends DataAction {
    public CalculatableAction() {
    }

    /**
     * When "editrow" is absent, row and col both stay -1 and the overload below looks up no edited
     * cell. "editcol" is parsed only when "editrow" is present, and a non-numeric value throws
     * NumberFormatException.
     */
    public CellElement modifyCellElementValue(ReportSessionIDInfor se, HttpServletRequest req, String xl4js) throws Exception {
        String editrow = WebUtils.getHTTPRequestParameter(req, "editrow");
        int row = -1;
        int col = -1;
        if (editrow != null) {
            row = Integer.parseInt(editrow);
            col = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "editcol"));
        }

        return this.modifyCellElementValue(se, req, xl4js, col, row);
    }

    /**
     * Returns the edited cell from the temporary workbook, not from the session workbook, or null
     * when row is -1; all cells of the temporary workbook are copied into the session workbook in
     * either case.
     */
    public CellElement modifyCellElementValue(ReportSessionIDInfor se, HttpServletRequest req, String xl4js, int col, int row) throws Exception {
        ByteArrayInputStream bais = new ByteArrayInputStream(xl4js.getBytes("UTF-8"));
        WorkBook tempWB = new WorkBook();
        tempWB.readStream(bais, false);
        ResultWorkBook wb = se.getWorkBook2Show();
        CellElement cell = null;
        if (row != -1) {
            String rstIndex = WebUtils.getHTTPRequestParameter(req, "editReportIndex");
            ECReport ecr = null;

            // The loop does not stop at the first match, so if report names repeat, the last
            // report named like "editReportIndex" wins.
            for (int i = 0; i < tempWB.getReportCount(); ++i) {
                if (ComparatorUtils.equals(rstIndex, tempWB.getReportName(i))) {
                    ecr = (ECReport) tempWB.getReport(i);
                }
            }

            cell = ecr.getCellElement(col, row);
        }

        // Recording is switched off for this thread while values are copied, then set back to the
        // manager's enabled state that was read beforehand.
        boolean enabled = PerformanceManager.getRecorderManager().isEnabled();
        PerformanceManager.getRecorderManager().setThreadEnabled(false);
        this.traversalWorkBook(tempWB, wb);
        PerformanceManager.getRecorderManager().setThreadEnabled(enabled);
        return cell;
    }

    /**
     * Report names in the temporary workbook are numeric strings that index reports in wb, so a
     * name like "2" targets wb.getReport(2); a non-numeric name makes Integer.valueOf throw
     * NumberFormatException.
     */
    private void traversalWorkBook(WorkBook tempWB, ResultWorkBook wb) {
        int rptCount = tempWB.getReportCount();

        for (int i = 0; i < rptCount; ++i) {
            ECReport report = (ECReport) tempWB.getReport(i);

            //tempWB加载出来的report与wb加载出来的并不是同一份
            Report cpReport = wb.getReport(Integer.valueOf(tempWB.getReportName(i)));
            Iterator cIt = report.cellIterator();
            Object value = null;

            while (cIt.hasNext()) {
                CellElement cellElem = (CellElement) cIt.next();

                // saveCellElement finds or creates the target cell in the session report, and only
                // that returned cell receives the value.
                CellElement toBeSaved = saveCellElement(cpReport, cellElem);

                value = cellElem.getValue();
                // A single uploaded file is wrapped in an FArray when the target cell's widget is
                // a MultiFileEditor, so that editor always holds a list. Otherwise it becomes an
                // FRFile built from its type, name and bytes.
                if (value instanceof Attachment) {//附件
                    Attachment fc = (Attachment) value;
                    if (toBeSaved instanceof WidgetAttrElem && ((WidgetAttrElem) toBeSaved).getWidget() instanceof MultiFileEditor) {
                        FArray array = new FArray();
                        array.add(fc);
                        value = array;
                    } else {
                        value = new FRFile(fc.getType(), fc.getFilename(), fc.getBytes());
                    }
                } else if (value instanceof Decrypt) {//解密
                    Decrypt d = (Decrypt) value;
                    value = Decrypt.decrypt(d.getOriginalPassword(), d.getPwd());
                }

                toBeSaved.setValue(value);
            }

            // The session report can be reached by other requests, so shrinkTOFit runs under its
            // lock, once per report after all of its cells are written.
            synchronized (cpReport) {
                if (cpReport instanceof ReportWriteHost) {
                    ((ReportWriteHost) cpReport).shrinkTOFit();
                }
            }
        }
    }

    /**
     * A null session means it has expired, and only the error handler's time-out message is
     * written. Otherwise the whole render runs under the session lock, so requests on the same
     * session are handled one at a time.
     */
    protected void readContent(HttpServletRequest req, HttpServletResponse res, String sessionIDInfo) throws Exception {
        ReportSessionIDInfor se = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionIDInfo);
        if (se == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionIDInfo + "\" time out.");
        } else {
            synchronized (se) {
                // With "__cutpage__" present, page 0 is turned into page 1.
                String cp = WebUtils.getHTTPRequestParameter(req, "__cutpage__");
                int pageNum = WebUtils.receivePageNumber(req);
                if (cp != null && pageNum == 0) {
                    pageNum = 1;
                }

                int rs = WebUtils.getHTTPRequestIntParameter(req, "reportIndex", 0);
                ResultReport report2Show = se.getReport2Show(rs);
                // "stash_data_imported" keeps the string form of the last stash applied, so a
                // stash is imported only when its string changes. For example, a second request
                // with the same "[{...}]" skips the import. The attribute is updated even when the
                // stash is null or empty.
                Object stashData = se.getAttribute("stash_data");
                String stashDataStr = Utils.objectToString(stashData);
                if (!ComparatorUtils.equals(stashDataStr, se.getAttribute("stash_data_imported"))) {
                    int reportCount = se.getReportCount();

                    for (int i = 0; i < reportCount; ++i) {
                        // Report i receives the i-th object of the stash array; see
                        // importStashData.
                        if (stashData != null && StringUtils.isNotEmpty(stashDataStr)) {
                            this.processStashData(se, i, se.getReport2Show(i), stashDataStr);
                        }
                    }

                    se.setAttribute("stash_data_imported", stashDataStr);
                }

                // Paired with declareWebWriteEnd in the finally block, so the end is declared even
                // when writing fails.
                FRLogManager.declareWebWriteStart(se.getBookPath(), se.getParameterMap4Execute4Consisent(), this.getDeclareRecordType());

                ReportWebAttr reportWebAttr = se.getContextBook().getReportWebAttr();
                boolean writeViewAtLeft = this.isWriteViewAtLeft(reportWebAttr);
                boolean showWidgetsNow = this.isShowWidgetsNow(reportWebAttr); //是否立即显示控件
                try {
                    PrintWriter writer = WebUtils.createPrintWriter(res);
                    // The processor is optional; without it the pane is written with useHeavyTD
                    // false.
                    ReportHeavyTDProcessor rhtdp = (ReportHeavyTDProcessor) ExtraReportClassManager.getInstance().getSingle("ReportHeavyTDProcessor");
                    boolean useHeavyTD = false;
                    if (rhtdp != null) {
                        useHeavyTD = rhtdp.shouldUseLightHeavyTD(se);
                    }

                    // report2Show must be an ECReport or the cast throws; "reportIndex" defaults
                    // to 0 when absent.
                    this.writeECPane(req, writer, (ECReport) report2Show, rs, cp, pageNum, new ReportRepositoryDeal(req, se, 96), writeViewAtLeft, showWidgetsNow, useHeavyTD);
                    writer.flush();
                    writer.close();
                } catch (Exception e) {
                    // Any failure while writing is rethrown wrapped by createLogPackedException.
                    throw FRLogManager.createLogPackedException(e);
                } finally {
                    FRLogManager.declareWebWriteEnd();
                }
            }
        }
    }

    /**
     * Parse or import errors are only logged, so a bad stash never stops the pane from rendering.
     * The parameter named reportCount carries the report index.
     */
    private void processStashData(ReportSessionIDInfor se, int reportCount, ResultReportProvider report, String stashDataStr) {
        try {
            JSONArray array = new JSONArray(stashDataStr);
            this.importStashData(array, report, reportCount);
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage());
        }

    }

    /**
     * Returns true when no WebWrite can be found.
     */
    public boolean isWriteViewAtLeft(ReportWebAttr webAttr) throws Exception {
        WebWrite ww = getWebWrite(webAttr);
        return null == ww ? true : ww.isViewAtLeft();
    }

    /**
     * Falls back to the default of a newly built WebWrite when none is configured.
     */
    public boolean isShowWidgetsNow(ReportWebAttr webAttr) throws Exception {
        WebWrite ww = getWebWrite(webAttr);
        return null == ww ? (new WebWrite()).isShowWidgets() : ww.isShowWidgets();
    }

    /**
     * Uses the global ReportWebAttr when the given one is null or has no WebWrite, and returns
     * null only when no global ReportWebAttr exists.
     */
    protected WebWrite getWebWrite(ReportWebAttr webAttr) {
        if (webAttr == null) {
            webAttr = (ReportWebAttr) ConfigManager.getProviderInstance().getGlobalAttribute(ReportWebAttr.class);
            if (webAttr == null) {
                return null;
            }
        }

        if (webAttr.getWebWrite() == null) {
            webAttr = (ReportWebAttr) ConfigManager.getProviderInstance().getGlobalAttribute(ReportWebAttr.class);
        }

        return webAttr == null ? null : webAttr.getWebWrite();
    }

    protected abstract DeclareRecordType getDeclareRecordType();

    protected abstract CellElement saveCellElement(Report report, CellElement cellElement);

    /**
     * Writes nothing at all for a null or empty list. A negative "editReportIndex" also returns
     * before any JSON is written.
     */
    public void calculateCells(ReportSessionIDInfor se, List<CellElement> cells, HttpServletRequest req, HttpServletResponse res) throws Exception {
        if (cells != null && !cells.isEmpty()) {
            PrintWriter pw = WebUtils.createPrintWriter(res);

            try {
                FineBook book = se.getWorkBook2Show();
                int reportIndex = Utils.string2Number(WebUtils.getHTTPRequestParameter(req, "editReportIndex")).intValue();
                if (reportIndex < 0 || cells == null) {
                    return;
                }

                // "loadidxs" lists the sheet indexes loaded on the client, and entries outside the
                // report range are ignored. For example, with 3 reports, [0,2,5] gives loadArray
                // {1,0,1}.
                JSONArray loaded = new JSONArray(WebUtils.getHTTPRequestParameter(req, "loadidxs"));
                int[] loadArray = new int[book.getReportCount()];

                for (int i = 0; i < loaded.length(); ++i) {
                    int loadIndex = loaded.getInt(i);
                    if (loadIndex >= 0 && loadIndex < loadArray.length) {
                        loadArray[loadIndex] = 1;
                    }
                }

                JSONArray results = new JSONArray();
                // Entries are deduplicated by their JSON text, so a cell reached from several
                // edited cells is sent once, in order of first appearance.
                Set issues = new HashSet();
                Iterator cellIterator = cells.iterator();

                while (cellIterator.hasNext()) {
                    CellElement cell = (CellElement) cellIterator.next();
                    JSONArray arr = this.dealWithCells(req, se, cell, book, reportIndex, loadArray);

                    for (int i = 0; i < arr.length(); ++i) {

                        JSONObject jo = arr.getJSONObject(i);
                        if (!issues.contains(jo.toString())) {
                            results.put(jo);
                            issues.add(jo.toString());
                        }
                    }
                }

                issues.clear();
                JSONObject result = new JSONObject();
                result.put("success", true);
                result.put("array", results);
                result.write(pw);
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
                JSONObject error = new JSONObject();

                error.put("error", e.getMessage());
                error.write(pw);
            }

            pw.flush();
            pw.close();
        }

    }

    /**
     * recalculateCertainCell takes the edited cell's position, new value and the session
     * parameters, and returns a relation for each dependent cell. Only relations on sheets marked
     * in loadArray are reported. Any exception is logged at info level, and the entries built so
     * far are still returned.
     */
    private JSONArray dealWithCells(HttpServletRequest req, ReportSessionIDInfor se, CellElement cellElement, FineBook wb, int reportIndex, int[] loadArray) {
        JSONArray resultArr = new JSONArray();

        try {
            List relations = ((CalculatableReport) wb.getReport(reportIndex)).recalculateCertainCell(ColumnRow.valueOf(cellElement.getColumn(), cellElement.getRow()), cellElement.getValue(), se.getParameterMap4Execute());
            Calculator calculator = this.prepareCalPresent4Recal(se);
            int size = relations.size();

            for (int i = 0; i < size; ++i) {
                RelationElem re = (RelationElem) relations.get(i);
                if (loadArray[re.getSheetIndex()] == 1) {
                    JSONObject cellJson = new JSONObject();
                    CellElement cellElem = re.getCell();
                    cellJson.put("idx", re.getSheetIndex());
                    cellJson.put("col", cellElem.getColumn());
                    cellJson.put("row", cellElem.getRow());
                    Object value = re.getCell().getValue();
                    // A formula is replaced by its result. An Image result is sent as a PNG data
                    // URL under "cv".src, and every other value goes through object2JSONable.
                    if (value instanceof ResultFormula) {
                        value = ((ResultFormula) value).getResult();
                        if (value instanceof Image) {
                            Image imgJo = (Image) value;
                            String s = Base64.encode(imgJo, "png");
                            cellJson.put("cv", new JSONObject().put("src", "data:image/png;base64," + s));
                        }
                    }

                    if (!cellJson.has("cv")) {
                        cellJson.put("cv", WebUtils.object2JSONable(value));
                    }

                    // The hooks run before checkHiddenColRow, so copies made for hidden rows or
                    // columns already carry whatever the hooks added.
                    this.doPresent4Recal(cellJson, calculator, wb, re, cellElem, value);
                    this.doHyperlink4Recal(cellJson, wb, re, cellElem, new ReportRepositoryDeal(req, se));
                    // Extra copies for hidden merge starts are appended before the cell's own
                    // entry.
                    this.checkHiddenColRow(re, se, cellElem, resultArr, cellJson);
                    resultArr.put(cellJson);
                }
            }
        } catch (Exception e) {
            FRLogger.getLogger().info("parse error @" + this.getClass().getName());
        }

        return resultArr;
    }

    /**
     * Errors are logged so that a failure here never drops the cell's own entry.
     */
    private void checkHiddenColRow(RelationElem re, ReportSessionIDInfor se, CellElement cellElem, JSONArray resultArr, JSONObject cellJson) {
        WriteECReport report = ((WriteWorkBook) se.getWorkBook2Show()).getWriteReport(re.getSheetIndex());

        try {
            this.addHiddenRow(cellElem, report, resultArr, cellJson);
            this.addHiddenColumn(cellElem, report, resultArr, cellJson);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }

    }

    /**
     * Applies to a cell merged over more than one column whose first column has zero width. The
     * scan finds the first column after it with non-zero width. If that column lies inside the
     * merge, a copy of the entry with "col" moved there is added. Example: column 3, span 3,
     * columns 3 and 4 hidden gives colEnd 5, and 3+3 > 5, so a copy with col 5 is added.
     */
    private void addHiddenColumn(CellElement cellElem, WriteECReport report, JSONArray resultArr, JSONObject cellJson) throws Exception {
        int columnSpan = cellElem.getColumnSpan();
        if (columnSpan > 1) {
            FU width = report.getColumnWidth(cellElem.getColumn());
            if (width.equal_zero()) {
                int colEnd;
                for (colEnd = cellElem.getColumn() + 1; report.getColumnWidth(colEnd).equal_zero(); ++colEnd) {
                    ;
                }

                if (cellElem.getColumn() + cellElem.getColumnSpan() > colEnd) {
                    this.addMergeCell(resultArr, cellJson, "col", colEnd);
                }
            }
        }

    }

    /**
     * Same rule as addHiddenColumn applied to rows. Example: row 10, span 2, row 10 hidden and row
     * 11 visible gives rowEnd 11, and 12 > 11, so a copy with row 11 is added.
     */
    private void addHiddenRow(CellElement cellElem, WriteECReport report, JSONArray resultArr, JSONObject cellJson) throws Exception {
        int rowSpan = cellElem.getRowSpan();
        if (rowSpan > 1) {
            FU height = report.getRowHeight(cellElem.getRow());
            if (height.equal_zero()) {
                int rowEnd;
                for (rowEnd = cellElem.getRow() + 1; report.getRowHeight(rowEnd).equal_zero(); ++rowEnd) {
                    ;
                }

                if (cellElem.getRow() + cellElem.getRowSpan() > rowEnd) {
                    this.addMergeCell(resultArr, cellJson, "row", rowEnd);
                }
            }
        }

    }

    /**
     * The copy is made through a string round-trip, so changing key here leaves cellJson itself
     * untouched.
     */
    private void addMergeCell(JSONArray resultArr, JSONObject cellJson, String key, int value) throws Exception {
        JSONObject jo = new JSONObject(cellJson.toString());
        jo.put(key, value);
        resultArr.put(jo);
    }

    /**
     * Whatever this returns is passed unchanged to doPresent4Recal for every reported cell.
     */
    protected Calculator prepareCalPresent4Recal(ReportSessionIDInfor se) {
        return null;
    }

    protected void doPresent4Recal(JSONObject cellJson, Calculator calculator, FineBook wb, RelationElem re, CellElement cellElem, Object value) throws Exception {
    }

    protected void doHyperlink4Recal(JSONObject cellJson, FineBook wb, RelationElem re, CellElement cellElem, ReportRepositoryDeal deal) throws Exception {
    }

    /**
     * Runs the Present of the cell at "rptIdx"/"col"/"row" on the client's JSON-decoded "value",
     * stores the result as the cell's present value and writes it JSON-encoded. Nothing is written
     * when the position is rejected, the cell or its Present is missing, or the result is null.
     */
    protected static void present(ReportSessionIDInfor se, HttpServletRequest req, HttpServletResponse res) throws Exception {
        WriteWorkBook wb = (WriteWorkBook) se.getWorkBook2Show();
        int reportIndex = Utils.string2Number(WebUtils.getHTTPRequestParameter(req, "rptIdx")).intValue();
        int col = Utils.string2Number(WebUtils.getHTTPRequestParameter(req, "col")).intValue();
        int row = Utils.string2Number(WebUtils.getHTTPRequestParameter(req, "row")).intValue();
        if(!needToReturn(reportIndex, col, row, wb)) {
            WriteECReport report = wb.getWriteReport(reportIndex);
            WriteCellElement ce = report.getWriteCellElement(col, row);
            if(ce != null) {
                Present p = ce.getPresent();
                if(p != null) {
                    // The calculator is scoped to this report and cell position, resolves cell
                    // names through SimpleCellValueNameSpace, and uses the session's context book
                    // as the table data source.
                    Calculator calculator = Calculator.createCalculator();
                    calculator.setAttribute(Report.KEY, report);
                    calculator.pushNameSpace(SimpleCellValueNameSpace.getInstance());
                    calculator.setAttribute(TableDataSource.KEY, se.getContextBook());
                    calculator.setCurrentFromColumnRow(ColumnRow.valueOf(col, row));
                    String valStr = WebUtils.getHTTPRequestParameter(req, "value");
                    Object value = p.present(BaseUtils.jsonDecode(valStr), calculator);
                    ce.setPresentValue(value);
                    Object v = dealWithImageObject(ce, report, value);
                    if(v != null) {
                        PrintWriter pw = WebUtils.createPrintWriter(res);
                        pw.print(BaseUtils.jsonEncode(v));
                        pw.flush();
                        pw.close();
                    }
                }
            }
        }
    }

    private static boolean needToReturn(int reportIndex, int col, int row, WriteWorkBook wb) {
        // True means the request is skipped: a negative index, an index at or beyond the report
        // count, or a negative column or row.
        return reportIndex < 0 || wb.getReportCount() <= reportIndex || col < 0 || row < 0;
    }

    /**
     * An Image or Painter is drawn to an image the size of the merged area, and the attachment's
     * config is returned in its place; other values pass through unchanged. Heights of all spanned
     * rows and widths of all spanned columns are summed in FU, then converted to pixels with 96
     * passed to toPixI. The loop variable toDP is reused to hold that 96.
     */
    private static Object dealWithImageObject(WriteCellElement ce, WriteECReport report, Object v) {
        if(v instanceof Image || v instanceof Painter) {
            long height = 0L;

            int rowEnd;
            for(rowEnd = ce.getRow(); rowEnd < ce.getRow() + ce.getRowSpan(); ++rowEnd) {
                height += report.getRowHeight(rowEnd).toFU();
            }

            long width = 0L;

            int toDP;
            for(toDP = ce.getColumn(); toDP < ce.getColumn() + ce.getColumnSpan(); ++toDP) {
                width += report.getColumnWidth(toDP).toFU();
            }

            toDP = 96;
            Image img = CellUtils.value2Image(v, toDP, ce.getStyle(), FU.getInstance(width).toPixI(toDP), FU.getInstance(height).toPixI(toDP));
            Attachment fc = AttachmentHelper.addAttachment(img);
            v = fc.toConfig();
        }

        return v;
    }

    /**
     * Only WriteECReport targets are handled. An index past the end of the array, or an empty
     * sheet object, leaves the report unchanged. The sheet object must supply "cvs", "irs", "drs",
     * "rs" and "cvst", and any failure while reading or importing them is logged rather than
     * thrown.
     */
    private void importStashData(JSONArray array, ResultReportProvider report, int index) {
        if(report instanceof WriteECReport) {
            try {
                if(index > array.length() - 1) {
                    return;
                }

                JSONObject sheetData = array.getJSONObject(index);
                if(sheetData.length() <= 0) {
                    return;
                }

                JSONObject cvs = sheetData.getJSONObject("cvs");
                JSONArray irs = sheetData.getJSONArray("irs");
                JSONArray drs = sheetData.getJSONArray("drs");
                JSONArray rs = sheetData.getJSONArray("rs");
                JSONObject cvst = sheetData.getJSONObject("cvst");
                ((WriteECReport)report).importStashData(cvs, rs, irs, drs, cvst);
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage());
            }
        }

    }
}
