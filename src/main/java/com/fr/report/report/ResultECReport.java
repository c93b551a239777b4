package com.fr.report.report;

import com.fr.report.elementcase.ResultElementCase;

/**
 * A calculated element case sheet.
 */
public interface ResultECReport extends ResultReport, ECReport, ResultElementCase {

    /**
     * The sheet with its widgets turned into images (when the widgets are printed).
     */
    ResultECReport processWidgetAsImage(ResultECReport report);
}
