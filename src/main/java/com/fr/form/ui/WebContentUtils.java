package com.fr.form.ui;

import com.fr.stable.web.Repository;

/**
 * Script fragments the tool bar and write buttons call on the client content pane.
 */
public class WebContentUtils {

    /**
     * The client function that returns the content pane of the current page.
     */
    private static final String CONTENT_PANE = "_g()";

    private WebContentUtils() {
    }

    /**
     * The expression of the content pane the button scripts act on.
     */
    public static String getContentPanel(Repository repository) {
        return CONTENT_PANE;
    }

    /**
     * Submits without verifying; with onlySubmitSelect only the current sheet is submitted.
     */
    public static String getSubmitReportFociblyAction(Repository repository, boolean onlySubmitSelect) {
        // The flag is inverted: onlySubmitSelect true gives writeReport(false, this), and false
        // gives writeReport(true, this).
        return getContentPanel(repository) + ".writeReport(" + !onlySubmitSelect + ", this)";
    }

    /**
     * Verifies, then submits even when the verification fails; allSheets false submits only the
     * current sheet.
     */
    public static String getSubmitReportFociblyVerifyAction(Repository repository, boolean allSheets) {
        // Unlike the action above, the flag is passed through as it is, with true meaning all
        // sheets.
        return getContentPanel(repository) + ".verifyAndForceWriteReport(" + allSheets + ", this)";
    }

    /**
     * Exports the filled report as an offline HTML package.
     */
    public static String getWriteOfflineHTMLExportAction(Repository repository) {
        return getContentPanel(repository) + ".exportReportToOfflineHTML()";
    }
}
