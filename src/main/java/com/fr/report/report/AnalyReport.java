package com.fr.report.report;

import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.TreeHTMLStreamWriter;
import com.fr.web.output.html.chwriter.CellHtmlWriter;

/**
 * A calculated sheet shown for analysis (filtering and sorting in the browser).
 */
public interface AnalyReport extends ResultECReport {

    /**
     * Writes the html of the sheet into the container tag.
     */
    void writeHtml(Tag container, TreeHTMLStreamWriter writer, CellHtmlWriter cellWriter, int reportIndex, Repository repo);
}
