package com.fr.report.web.button.page;

import com.fr.base.TemplateUtils;
import com.fr.form.ui.ToolBarButton;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * 首页按钮
 */
public class First extends ToolBarButton {

    public First() {
        // The label comes from the i18n key ReportServerP-First.
        super(TemplateUtils.i18nTpl("ReportServerP-First"), "first");
    }

    protected JavaScriptImpl clickAction(Repository repository) {
        // The click script calls gotoFirstPage on the content panel that WebContentUtils names for
        // this repository.
        return new JavaScriptImpl(WebContentUtils.getContentPanel(repository) + ".gotoFirstPage()");
    }
}
