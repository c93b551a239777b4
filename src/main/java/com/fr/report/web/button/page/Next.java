package com.fr.report.web.button.page;

import com.fr.base.TemplateUtils;
import com.fr.form.ui.ToolBarButton;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * 下一页按钮
 */
public class Next extends ToolBarButton {

    public Next() {
        // The label comes from the i18n key ReportServerP-Next.
        super(TemplateUtils.i18nTpl("ReportServerP-Next"), "next");
    }

    protected JavaScriptImpl clickAction(Repository repository) {
        // The click script calls gotoNextPage on the content panel that WebContentUtils names for
        // this repository.
        return new JavaScriptImpl(WebContentUtils.getContentPanel(repository) + ".gotoNextPage()");
    }
}
