package com.fr.report.web.button.page;

import com.fr.base.TemplateUtils;
import com.fr.form.ui.ToolBarButton;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * 上一页按钮
 */
public class Previous extends ToolBarButton {

    public Previous() {
        super(TemplateUtils.i18nTpl("ReportServerP-Previous"), "previous");
    }

    protected JavaScriptImpl clickAction(Repository repository) {
        return new JavaScriptImpl(WebContentUtils.getContentPanel(repository) + ".gotoPreviousPage()");
    }
}
