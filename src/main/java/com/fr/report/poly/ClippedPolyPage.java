package com.fr.report.poly;

import com.fr.page.ClippedPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.report.ResultReport;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;

/**
 * A result block of a poly sheet that can be cut into the pages of the paper.
 */
public interface ClippedPolyPage {

    /**
     * The piece of the block on one page.
     *
     * @param rr             the result sheet the block is in
     * @param bounds         the part of the block that lies on the page
     * @param reportSettings the page settings of the sheet
     * @param hSpace         how much of the block lies on the pages to the left
     * @param vSpace         how much of the block lies on the pages above
     * @param paperCol       the column of the page among the pages
     * @param paperRow       the row of the page among the pages
     * @return the piece of the block on the page
     */
    ClippedPageProvider createInnerClippedPage(ResultReport rr, UnitRectangle bounds,
                                               ReportSettingsProvider reportSettings,
                                               UNIT hSpace, UNIT vSpace,
                                               int paperCol, int paperRow);
}
