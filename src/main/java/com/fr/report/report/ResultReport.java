package com.fr.report.report;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ResultReportProvider;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.script.Calculator;

import java.util.Map;

/**
 * A calculated sheet.
 */
public interface ResultReport extends Report, ResultReportProvider {

    /**
     * Stands for a sheet that is not calculated yet.
     */
    ResultReport EMPTY = new PageRWorkSheet();

    /**
     * The calculated book the sheet is in, as opposed to the book that getBook returns from
     * Report.
     */
    ResultWorkBook getResultWorkBook();

    /**
     * The counterpart of getResultWorkBook.
     */
    void setResultWorkBook(ResultWorkBook book);

    /**
     * Calculates the formulas of the sheet again, with the given parameters.
     */
    void recalculate(Report report, Map parameters);

    /**
     * For each result row, the template row it comes from.
     */
    int[] getRowMappingArray();

    /**
     * For each result column, the template column it comes from.
     */
    int[] getColumnMappingArray();

    /**
     * The pages of the sheet on the paper.
     */
    PageSetProvider generateReportPageSet(PaperSettingProvider paperSetting);

    /**
     * Shrinks the sheet to fit its paper.
     */
    void shrinkToFitPaper(Calculator c);
}
