package com.fr.report.worksheet;

/**
 * A calculated sheet shown page by page.
 */
public class PageRWorkSheet extends AbstractResECWorkSheet {

    /**
     * It adds nothing to the base sheet.
     */
    public PageRWorkSheet() {
    }
}
