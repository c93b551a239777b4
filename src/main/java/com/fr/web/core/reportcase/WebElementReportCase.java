package com.fr.web.core.reportcase;

import com.fr.report.elementcase.ElementCase;
import com.fr.stable.web.Repository;

/**
 * The whole element case, its sizes in pixels at the resolution of the request.
 */
public class WebElementReportCase extends AbstractWebReportCase {

    private int resolution;

    public WebElementReportCase(ElementCase elementCase, Repository repository) {
        super(elementCase);
        this.resolution = repository.getResolution();
    }

    public int getColumnPixWidth(int column) {
        return packee.getColumnWidthList_DEC().get(column).toPixI(resolution);
    }

    public int getRowPixHeight(int row) {
        return packee.getRowHeightList_DEC().get(getRowByIdx(row)).toPixI(resolution);
    }
}
