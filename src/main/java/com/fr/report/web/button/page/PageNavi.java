package com.fr.report.web.button.page;

import com.fr.form.ui.Widget;

/**
 * Shows the current page number and the page count, and jumps to a typed page.
 */
public class PageNavi extends Widget {

    public String getXType() {
        // This xtype string is what the widget is known by in the page.
        return "pagenavi";
    }

    public boolean isEditor() {
        // This widget always reports itself as not being an editor.
        return false;
    }
}
