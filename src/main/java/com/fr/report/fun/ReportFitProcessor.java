package com.fr.report.fun;

import com.fr.form.FormProvider;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.report.ResultECReport;
import com.fr.script.Calculator;
import com.fr.stable.fun.ReportFitAttrProvider;
import com.fr.web.core.ReportSessionIDInfor;

import javax.servlet.http.HttpServletRequest;

import java.util.Map;

/**
 * Plugin hook: fits reports to the browser or the paper.
 */
public interface ReportFitProcessor {

    /**
     * Whether a template with this fit attribute fits in the browser.
     */
    boolean isCptFitInBrowser(ReportFitAttrProvider fitAttr);

    /**
     * Takes the fit parameters of a request.
     */
    void applyFitPara(HttpServletRequest req);

    /**
     * Removes from the parameters what only the fit plugin uses.
     */
    void removeExtendPara(Map parameterMap);

    /**
     * The result book to show for these parameters.
     */
    ResultWorkBook getResultWorkBook(Map parameterMap, ReportSessionIDInfor sessionIDInfor);

    /**
     * Forgets the result book kept for a session.
     */
    void removeResultWorkBook(String sessionID);

    /**
     * Shrinks a result sheet to its paper.
     */
    void fitResultSheet(Calculator c, ResultECReport sheet);

    /**
     * Shrinks the result sheet of a form element case.
     */
    void fitFormElementCaseResultSheet(FormProvider form, ResultECReport sheet, String reportName);
}
