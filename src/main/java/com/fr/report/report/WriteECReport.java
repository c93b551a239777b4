package com.fr.report.report;

import com.fr.data.VerifyResult;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.worksheet.CalculatableReport;
import com.fr.stable.ColumnRow;
import com.fr.write.AppendRowData;
import com.fr.write.WriteException;

import java.awt.Rectangle;
import java.util.List;
import java.util.Map;

/**
 * A calculated sheet that can be written (filled in): rows can be appended and deleted and the
 * cells recalculated.
 */
public interface WriteECReport extends CalculatableReport {

    /**
     * Cells are addressed column first, then row, the same as in removeWriteCellElement.
     */
    WriteCellElement getWriteCellElement(int column, int row);

    void addCellElement(WriteCellElement cellElement);

    void addCellElement(WriteCellElement cellElement, boolean override);

    boolean removeCellElement(WriteCellElement cellElement);

    WriteCellElement removeWriteCellElement(int column, int row);

    /**
     * The extra attribute of the template sheet registered under the tag.
     */
    <T> T getAttributeTarget(String tag);

    /**
     * Recalculates the formulas of the sheet; returns the indexes of the sheets that changed.
     */
    List recalculate(Report report, Map parameters, boolean all);

    VerifyResult[] checkVerifiers();

    /**
     * base is the cell the rows are added around. isAbove puts them above it rather than below,
     * and count sets how many rows.
     */
    AppendRowData appendData(ColumnRow base, boolean isAbove, int count, boolean isRelate) throws WriteException;

    AppendRowData simpleAppendData(ColumnRow base, boolean isAbove, int count, boolean isRelate, boolean interrupt) throws WriteException;

    Rectangle deleteData(ColumnRow base) throws WriteException;

    /**
     * The same as deleteData, but returns nothing.
     */
    void simpleDeleteData(ColumnRow base) throws WriteException;

    void unDeleteData(ColumnRow base) throws WriteException;

    /**
     * Puts back the data stashed by the browser.
     */
    void importStashData(JSONObject data, JSONArray rows, JSONArray addRows, JSONArray delRows, JSONObject match);
}
