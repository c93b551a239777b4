package com.fr.stable;

import com.fr.form.ui.Widget;
import com.fr.general.Inter;

import javax.servlet.http.HttpServletRequest;

/**
 * Computes and shows the element cases of forms ("elementcase"): not paged, no poly blocks.
 */
public class ElementCaseActor extends AbstractActor {

    public String description() {
        return Inter.getLocText("FR-Engine_Element_Case");
    }

    public String panelType() {
        return "elementcase";
    }

    /**
     * The page toolbar type, though it holds no buttons of its own.
     */
    protected int toolbarType() {
        return TOOLBAR_PAGE;
    }

    /**
     * No buttons: a form sets its own.
     */
    protected Widget[] defaultToolBarWidgets() {
        return new Widget[0];
    }

    /**
     * Always false, whatever the request: an element case is shown whole.
     */
    public boolean isPageByPage(HttpServletRequest req) {
        return false;
    }

    /**
     * Poly blocks are never executed here.
     */
    public boolean supportPolyExecute() {
        return false;
    }
}
