/*
 * Supports the recalculation of write cells rather than sheet drawing: its rendering hooks are
 * empty or return null. saveCellElement finds or creates the write cell at a cell's position and
 * keeps its first value. prepareCalPresent4Recal builds a calculator with only the simple
 * cell-value namespace. doPresent4Recal and doHyperlink4Recal add the presented value under "pv"
 * and the hyperlink handler under "hy" to a JSON result.
 */
package com.fr.web.data;

import com.fr.base.BaseUtils;
import com.fr.data.TableDataSource;
import com.fr.general.DeclareRecordType;
import com.fr.js.NameJavaScript;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.FineBook;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultWriteCellElement;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.core.namespace.SimpleCellValueNameSpace;
import com.fr.report.core.reserve.RelationElem;
import com.fr.report.report.Report;
import com.fr.report.report.WriteECReport;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.Constants;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.output.html.chwriter.CellHtmlWriter;
import com.fr.web.utils.WebUtils;

/**
 * Recalculation of write cells.
 */
public class WriteCalCell extends CalculatableAction {

    @Override
    protected CellHtmlWriter createCellWriter(Repository pool, int sheetIdx, Report rc) {
        // No cell writer is created here; callers get null.
        return null;
    }

    @Override
    protected void decorateBackgroundTag(Tag backgroundTag) {

    }

    @Override
    protected void miscellaneous(Tag sheetContainer, Repository pool) {

    }

    @Override
    protected ColumnRow getFrozenColumnRow(Report rc) {
        return null;
    }

    /**
     * The report must be a WriteECReport. If no write cell exists at the same column and row, a
     * DefaultWriteCellElement is created and added. The original value is captured only while it
     * is still Constants.INIT_NULL, so repeated saves keep the value from the first save.
     */
    protected CellElement saveCellElement(Report report, CellElement cellElement) {
        WriteECReport formReport = (WriteECReport) report;
        WriteCellElement writeCellElement = formReport.getWriteCellElement(cellElement.getColumn(), cellElement.getRow());
        if (writeCellElement == null) {
            writeCellElement = new DefaultWriteCellElement(cellElement.getColumn(), cellElement.getRow());
            formReport.addCellElement(writeCellElement, false);
        }
        if (writeCellElement.getOriValue() == Constants.INIT_NULL) {
            writeCellElement.setOriValue(writeCellElement.getValue());
        }
        return writeCellElement;
    }


    //这里不需要获取配置的名称空间.不需要.
    protected Calculator prepareCalPresent4Recal(ReportSessionIDInfor sessionIDInfo) {
        // The context book is bound as the table data source, and only the simple cell-value
        // namespace is pushed, so formulas can reach cell values but no configured namespaces.
        Calculator calculator = Calculator.createCalculator();
        calculator.setAttribute(TableDataSource.KEY, sessionIDInfo.getContextBook());
        //目前只留简单的..
        calculator.pushNameSpace(SimpleCellValueNameSpace.getInstance());
        return calculator;
    }

    /**
     * Runs only when the cell has a present. The calculator is pointed at the sheet named by
     * relationElem and at the cell's own column and row, so the present is evaluated relative to
     * that cell, and its result is stored as a JSON-able value under "pv".
     */
    protected void doPresent4Recal(JSONObject jo, Calculator calculator, FineBook book, RelationElem relationElem, CellElement current, Object retValue) throws Exception {
        WriteCellElement writeCellElement = (WriteCellElement) current;
        if (writeCellElement.getPresent() != null) {
            calculator.setAttribute(Report.KEY, book.getReport(relationElem.getSheetIndex()));
            calculator.setCurrentFromColumnRow(ColumnRow.valueOf(writeCellElement.getColumn(), writeCellElement.getRow()));
            jo.put("pv", WebUtils.object2JSONable((writeCellElement).getPresent().present(retValue, calculator)));
        }
    }

    protected void doHyperlink4Recal(JSONObject jo, FineBook book, RelationElem relationElem, CellElement current, ReportRepositoryDeal sessionIDInfo) throws Exception {
        // A cell with no hyperlink group adds no "hy" key.
        if (current.getNameHyperlinkGroup() == null) {
            return;
        }
        // Mobile devices get the links as a JSON array; other devices get a JavaScript call string
        // that passes true as its last argument.
        if (sessionIDInfo != null && sessionIDInfo.getDevice().isMobile()) {
            jo.put("hy", createJSONArray4Mobile(current.getNameHyperlinkGroup(), sessionIDInfo));
        } else {
            jo.put("hy", "FR.doHyperlink(event||window.event, " +
                    BaseUtils.writeJSLinkContent(current.getNameHyperlinkGroup(), sessionIDInfo) +
                    ", true)");
        }
    }


    /**
     * Each named hyperlink becomes its JavaScript's JSON object with an added "name"; a null group
     * yields an empty array.
     */
    public static JSONArray createJSONArray4Mobile(NameJavaScriptGroup hyperGroup, Repository rep) throws JSONException {
        if (hyperGroup != null) {
            JSONArray ja = new JSONArray();

            for (int i = 0, len = hyperGroup.size(); i < len; i++) {
                NameJavaScript namedHi = hyperGroup.getNameHyperlink(i);
                JSONObject next = namedHi.getJavaScript().createJSONObject(rep);
                next.put("name", namedHi.getName());
                ja.put(next);
            }
            return ja;
        }
        return new JSONArray();
    }

    @Override
    protected DeclareRecordType getDeclareRecordType() {
        return null;
    }

}
