package com.fr.main.impl;

import com.fr.main.TemplateWorkBook;
import com.fr.parser.SheetIntervalLiteral;
import com.fr.report.core.engine.SheetEngine;
import com.fr.report.core.sheet.SequenceExecutor;
import com.fr.report.core.sheet.SheetExecutor;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.report.ResultReport;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.fun.Actor;
import com.fr.report.worksheet.WorkSheet;

import java.util.List;
import java.util.Map;

/**
 * Calculates the sheets of a template one after another; a sheet whose formulas refer to another
 * sheet makes that sheet calculated first (executeTarget).
 */
class WorkBookExecutor extends SequenceExecutor {

    private final TemplateWorkBook book;
    private final Actor actor;
    private final ResultReport[] results;

    WorkBookExecutor(TemplateWorkBook book, Map parameterMap, Actor actor) {
        this.book = book;
        this.actor = actor;
        this.parameterMap = parameterMap;
        int size = book.getReportCount();
        this.results = new ResultReport[size];
        // One item per sheet, in book order, so item indexes match report indexes.
        createLists(size);
        for (int i = 0; i < size; i++) {
            TemplateReport report = book.getTemplateReport(i);
            // Only a WorkSheet gets an engine; any other sheet has a null executor and is
            // calculated by its own execute in executeSheet.
            addItem(book.getReportName(i), report, report instanceof WorkSheet
                    ? new SheetEngine(report, (WorkSheet) report, parameterMap, this) : null, size);
        }
    }

    /**
     * Calculates the sheet at index and the sheets it refers to, or every sheet when index is not
     * the index of a sheet. A sheet not calculated has no result (null).
     */
    ResultReport[] execute(int index) {
        // Any index outside the sheets (e.g. -1) calculates every sheet.
        if (index >= 0 && index < results.length) {
            executeSheet(index);
            return results;
        }
        while (next()) {
            executeSheet(current_index);
        }
        return results;
    }

    private void executeSheet(int index) {
        SheetExecutor executor = getExecutor(index);
        if (executor != null) {
            executeTarget(index);
            return;
        }
        // a sheet not made of one element case (poly sheet) calculates itself
        executed_mark.set(index, 1);
        results[index] = book.getTemplateReport(index).execute(parameterMap, actor);
    }

    protected long execute4Expand(SheetExecutor executor) {
        return executor.execute4Expand(actor);
    }

    protected void addExecutor4Result(SheetExecutor executor, long start_time) {
        WorkSheet sheet = (WorkSheet) book.getTemplateReport(current_index);
        // The sheet at current_index must be a WorkSheet, because only those have an engine.
        results[current_index] = sheet.createResult((SheetEngine) executor, actor, start_time);
    }

    public TemplateElementCase getTemplateByIndex(int index) {
        TemplateReport report = book.getTemplateReport(index);
        return report instanceof TemplateElementCase ? (TemplateElementCase) report : null;
    }

    public ResultElementCase getResultByIndex(int index) {
        // Null for a sheet not yet calculated or whose result is not an element case.
        return results[index] instanceof ResultElementCase ? (ResultElementCase) results[index] : null;
    }

    protected String getLiteralName(List literalList, int index) {
        return ((SheetIntervalLiteral) literalList.get(index)).getSheetName();
    }
}
