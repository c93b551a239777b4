package com.fr.stable;

import com.fr.general.Inter;

/**
 * Computes the pages of a scheduled output ("sch"); shown like the page preview.
 */
public class SchedulePageActor extends PageActor {

    /**
     * The localized name of this way of showing the result.
     */
    public String description() {
        return Inter.getLocText("FR-Engine_Schedule_Output");
    }

    /**
     * A scheduled output is shown page by page.
     */
    public int getScheduleShowType() {
        // Page by page, so a scheduled output is cut into pages as in the page preview.
        return SCHEDULE_SHOW_PAGE;
    }
}
