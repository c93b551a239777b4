package com.fr.report.web.button.page;

import com.fr.base.TemplateUtils;
import com.fr.form.ui.ToolBarButton;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * 末页按钮
 */
public class Last extends ToolBarButton {

    public Last() {
        // The label comes from the i18n key ReportServerP-Last.
        super(TemplateUtils.i18nTpl("ReportServerP-Last"), "last");
    }

    protected JavaScriptImpl clickAction(Repository repository) {
        // The click script calls gotoLastPage on the content panel that WebContentUtils names for
        // this repository.
        return new JavaScriptImpl(WebContentUtils.getContentPanel(repository) + ".gotoLastPage()");
    }
}
