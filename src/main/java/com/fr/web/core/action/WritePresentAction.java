/*
 * Serves "write_present" for one cell of a write report in the session. It applies the cell's
 * present to a value sent by the client, stores the result on the cell as its present value, and
 * returns the result as JSON. Images and painters are drawn at the cell's merged size and sent as
 * an attachment config instead. Invalid positions, a missing cell, a missing present or a missing
 * value all end with an empty response.
 */
package com.fr.web.core.action;

import com.fr.base.BaseUtils;
import com.fr.base.Painter;
import com.fr.base.Utils;
import com.fr.base.present.Present;
import com.fr.data.TableDataSource;
import com.fr.form.ui.FieldEditor;
import com.fr.form.ui.Widget;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.cell.cellattr.core.CellUtils;
import com.fr.report.core.namespace.SimpleCellValueNameSpace;
import com.fr.report.report.Report;
import com.fr.report.report.WriteECReport;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.unit.FU;
import com.fr.web.AttachmentHelper;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.awt.Image;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 展现数据取
 */
public class WritePresentAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "write_present";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // ReportSessionIDInfor包含的是回写数据
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");

            return;
        }

        WriteWorkBook book = (WriteWorkBook) sessionIDInfor.getWorkBook2Show();
        int index = Utils.string2Number(WebUtils.getHTTPRequestParameter(req, "rptIdx")).intValue();
        int column = Utils.string2Number(WebUtils.getHTTPRequestParameter(req, "col")).intValue();
        int row = Utils.string2Number(WebUtils.getHTTPRequestParameter(req, "row")).intValue();


        // A negative or out-of-range report index, or a negative column or row, ends the request
        // with nothing written; column and row are not checked against the report's size here.
        if (isInvalidPosition(index, column, row, book)) return;

        WriteECReport report = book.getWriteReport(index);
        WriteCellElement cellElement = report.getWriteCellElement(column, row);
        // A position without a cell also returns without writing anything.
        if (cellElement == null) {
            return;
        }

        Present present = cellElement.getPresent();
        //没有对应的展现形式，直接返回
        if (present == null) {
            return;
        }

        String dependence = WebUtils.getHTTPRequestParameter(req, "dependence");
        // The calculator gives the present its context: the report, plain cell values, the
        // client's "dependence" values, the session's context book as table data source, and the
        // target cell as the current position.
        Calculator c = Calculator.createCalculator();
        c.setAttribute(Report.KEY, report);
        c.pushNameSpace(SimpleCellValueNameSpace.getInstance());
        c.pushNameSpace(new FieldEditor.DependenceNameSpace(dependence));
        c.setAttribute(TableDataSource.KEY, sessionIDInfor.getContextBook());
        c.setCurrentFromColumnRow(ColumnRow.valueOf(column, row));

        //展现后的数据也要设置进去
        Object value = presentCellValue(cellElement, present, req, c);
        // The presented value is stored even when it is null, which happens when the request has
        // no "value" parameter.
        cellElement.setPresentValue(value);

        value = this.toAttachmentIfImage(cellElement, report, value);

        // Only a non-null result is written; a null result gives an empty reply.
        if (value != null) {
            PrintWriter writer = WebUtils.createPrintWriter(res);
            writer.print(BaseUtils.jsonEncode(value));
            writer.flush();
            writer.close();
        }
    }

    private boolean isInvalidPosition(int index, int column, int row, WriteWorkBook book) {
        if (index < 0 || book.getReportCount() <= index) {
            return true;
        }
        if (column < 0 || row < 0) {
            return true;
        }
        return false;
    }

    private Object toAttachmentIfImage(WriteCellElement cellElement, WriteECReport report, Object value) {
        if (value instanceof Image || value instanceof Painter) {
            long height = 0;
            // Height and width add up every row and column the cell spans, in FU, and are then
            // converted to pixels at 96 dpi; a cell spanning rows of heights h1 and h2 is drawn h1
            // + h2 high.
            for (int i = cellElement.getRow(), len = cellElement.getRow() + cellElement.getRowSpan(); i < len; i++) {
                height += report.getRowHeight(i).toFU();
            }
            long width = 0;
            for (int i = cellElement.getColumn(), len = cellElement.getColumn() + cellElement.getColumnSpan(); i < len; i++) {
                width += report.getColumnWidth(i).toFU();
            }
            value = AttachmentHelper.addAttachment(CellUtils.value2Image(value, 96, cellElement.getStyle(), FU.getInstance(width).toPixI(96), FU.getInstance(height).toPixI(96))).toConfig();
        }
        return value;
    }

	/*
     * 展现当前获取到的结果,不返回不带格式的结果
	 */

    private Object presentCellValue(WriteCellElement cellElement, Present p, HttpServletRequest req, Calculator c) throws Exception {
        Widget wideget = cellElement.getWidget();
        String key = "value";
        String value = WebUtils.getHTTPRequestParameter(req, key);

        // Without a "value" parameter nothing is presented and null is returned.
        if (value == null) {
            return null;
        }

        // When the cell has a widget, the raw string is first turned into the widget's presentable
        // value, and that result is what gets presented.
        if (wideget != null) {
            return p.present(wideget.dealWithPresentableValue(value), c);
        }

        return p.present(value, c);
    }


}
