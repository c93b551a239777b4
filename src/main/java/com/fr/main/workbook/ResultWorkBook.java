package com.fr.main.workbook;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.main.FineBook;
import com.fr.page.PageSetChainProvider;
import com.fr.report.ResultWorkBookProvider;
import com.fr.report.report.Report;
import com.fr.report.report.ResultReport;
import com.fr.stable.xml.XMLable;

import java.util.List;

/**
 * A calculated book: its sheets are result sheets.
 */
public interface ResultWorkBook extends FineBook, ResultWorkBookProvider, XMLable {

    /**
     * The sheet at index, as a calculated result sheet.
     */
    ResultReport getResultReport(int index);

    /**
     * Adds report to the book as a new sheet called name.
     */
    void addReport(String name, Report report);

    /**
     * The pages of the sheets, each on its paper (the list holds one paper setting per sheet).
     */
    PageSetChainProvider generateReportPageSet(List paperSettingList);

    /**
     * The content of the sheets as json, one object per sheet: the texts of the cells ("cvs"), the
     * inserted ("irs") and deleted ("drs") rows, the formula cells ("cvst") and the row count
     * ("rs").
     */
    JSONArray parseToJSONArray() throws JSONException;
}
