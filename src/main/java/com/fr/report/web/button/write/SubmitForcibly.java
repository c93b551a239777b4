/*
 * Defines the toolbar button that, on click, submits the report through the forcible submit
 * action.
 */
package com.fr.report.web.button.write;

import com.fr.base.IconManager;
import com.fr.base.TemplateUtils;
import com.fr.form.ui.ToolBarButton;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * 强制提交按钮
 *
 */
public class SubmitForcibly extends ToolBarButton {

	public SubmitForcibly() {
		super(TemplateUtils.i18nTpl("Utils-Submit_Forcibly"), IconManager.SUBMITFORCILY
				.getName());
	}
	public JavaScriptImpl clickAction(Repository repository){
		// Produces the same script as a Submit button with verify off and onlySubmitSelect false.
		return new JavaScriptImpl(WebContentUtils.getSubmitReportFociblyAction(repository,false));
	}
}
