package com.fr.stable;

import com.fr.form.ui.Widget;
import com.fr.general.Inter;
import com.fr.report.web.button.page.First;
import com.fr.report.web.button.page.Last;
import com.fr.report.web.button.page.Next;
import com.fr.report.web.button.page.PageNavi;
import com.fr.report.web.button.page.Previous;

import javax.servlet.http.HttpServletRequest;

/**
 * Shows the result page by page, on the paper of each sheet ("page").
 */
public class PageActor extends AbstractActor {

    public String description() {
        return Inter.getLocText("FR-Engine_Page_Preview");
    }

    public String panelType() {
        return "page";
    }

    protected int toolbarType() {
        return TOOLBAR_PAGE;
    }

    /**
     * First, previous, the page number, next, last.
     */
    protected Widget[] defaultToolBarWidgets() {
        // New buttons on each call, so no two toolbars share a widget.
        return new Widget[]{new First(), new Previous(), new PageNavi(), new Next(), new Last()};
    }

    /**
     * Always paged, whatever the request.
     */
    public boolean isPageByPage(HttpServletRequest req) {
        return true;
    }

    /**
     * Poly blocks are executed.
     */
    public boolean supportPolyExecute() {
        return true;
    }
}
