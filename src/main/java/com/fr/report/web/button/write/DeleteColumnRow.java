/*
 * Defines the toolbar button that deletes report rows or columns by calling the content panel's
 * deleteReportRC on click.
 */
package com.fr.report.web.button.write;

import com.fr.base.IconManager;
import com.fr.base.TemplateUtils;
import com.fr.form.ui.ToolBarButton;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * 删除列行按钮
 */
public class DeleteColumnRow extends ToolBarButton{
	public DeleteColumnRow() {
		super(TemplateUtils.i18nTpl("FR-Engine_Delete_Column_Row"), IconManager.DELETEROW
				.getName());
	}
	 /** 
     * 单击响应
     */  	 
	protected JavaScriptImpl clickAction(Repository repository){
        // Unlike the call in AppendColumnRow, this call takes no count argument.
        return new JavaScriptImpl(WebContentUtils.getContentPanel(repository) + ".deleteReportRC();");
    }

}
