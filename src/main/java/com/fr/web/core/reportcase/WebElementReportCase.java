package com.fr.web.core.reportcase;

import com.fr.report.elementcase.ElementCase;
import com.fr.report.worksheet.AnalysisRWorkSheet;
import com.fr.stable.web.Repository;

/**
 * The whole element case, its sizes in pixels at the resolution of the request. The rows and
 * columns that a filter of an analysis sheet hides are of size 0.
 */
public class WebElementReportCase extends AbstractWebReportCase {

    private int resolution;

    public WebElementReportCase(ElementCase elementCase, Repository repository) {
        super(elementCase);
        // The resolution is read once, so later changes in the repository do not reach this case.
        this.resolution = repository.getResolution();
    }

    public int getColumnPixWidth(int column) {
        // Column filter marks are indexed by column directly, while rows are first mapped through
        // getRowByIdx.
        if (packee instanceof AnalysisRWorkSheet && filtered(((AnalysisRWorkSheet) packee).getColumnFilterMarks(), column)) {
            return 0;
        }
        return packee.getColumnWidthList_DEC().get(column).toPixI(resolution);
    }

    public int getRowPixHeight(int row) {
        if (packee instanceof AnalysisRWorkSheet && filtered(((AnalysisRWorkSheet) packee).getRowFilterMarks(), getRowByIdx(row))) {
            return 0;
        }
        return packee.getRowHeightList_DEC().get(getRowByIdx(row)).toPixI(resolution);
    }

    private static boolean filtered(int[] filterMarks, int index) {
        // Missing marks or an index past their end mean shown, and a mark above 0 hides. For
        // example, with marks {0, 2}, index 1 is hidden and index 5 is shown.
        return filterMarks != null && index < filterMarks.length && filterMarks[index] > 0;
    }
}
