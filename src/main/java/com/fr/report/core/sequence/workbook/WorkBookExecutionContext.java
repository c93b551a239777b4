package com.fr.report.core.sequence.workbook;

import com.fr.form.FormProvider;
import com.fr.form.ui.ElementCaseEditorProvider;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.worksheet.PageRWorkSheet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 一次执行表单中报表块的上下文: 按报表块的顺序收集结果.
 */
public class WorkBookExecutionContext {

    private FormProvider form;

    /**
     * 第i个报表块的结果, 没有执行的为null
     */
    public List results;

    /**
     * Pre-fills size nulls so putResult can set any index below size in any order; parameterMap is
     * not kept.
     */
    public WorkBookExecutionContext(FormProvider form, Map parameterMap, int size) {
        this.form = form;
        this.results = new ArrayList(size);
        for (int i = 0; i < size; i++) {
            results.add(null);
        }
    }

    /**
     * Index must be below the size given to the constructor, or the list throws.
     */
    public void putResult(int index, ResultElementCase result) {
        results.set(index, result);
    }

    /**
     * 执行过的报表块的结果, 以报表块的控件名为名字
     */
    public ResultWorkBook getResult() {
        PageRWorkBook book = new PageRWorkBook();
        ElementCaseEditorProvider[] cases = form.getElementCases();
        // Stops at the shorter of the results and the form's element cases, so extra entries on
        // either side are ignored.
        for (int i = 0; i < results.size() && i < cases.length; i++) {
            Object result = results.get(i);
            if (result != null) {
                // 结果块以报表块的控件名为名字, 自适应等按这个名字找表单中的报表块
                ((PageRWorkSheet) result).setBlockName(cases[i].getWidgetName());
                // Every non-null result must be a PageRWorkSheet, or this cast fails.
                book.addReport(cases[i].getWidgetName(), (PageRWorkSheet) result);
            }
        }
        return book;
    }
}
