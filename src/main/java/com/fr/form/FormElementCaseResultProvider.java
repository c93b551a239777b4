package com.fr.form;

import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;

/**
 * The computed result of a form element case.
 */
public interface FormElementCaseResultProvider {

    /**
     * Kept apart from the paper, which generateReportPageSet receives as an argument.
     */
    void setReportSettings(ReportSettingsProvider reportSettings);

    /**
     * The pages of the result laid out on the paper.
     */
    PageSetProvider generateReportPageSet(PaperSettingProvider paperSetting);
}
