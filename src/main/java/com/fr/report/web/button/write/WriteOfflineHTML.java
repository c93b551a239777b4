/*
 * Defines the toolbar button that exports an offline HTML data package using the click script
 * supplied by WebContentUtils; it is hidden on mobile.
 */
package com.fr.report.web.button.write;

import com.fr.base.IconManager;
import com.fr.base.TemplateUtils;
import com.fr.form.ui.ToolBarButton;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * 导出离线HTML数据包
 * 
 */
public class WriteOfflineHTML extends ToolBarButton {
    
	public WriteOfflineHTML() {
		super(TemplateUtils.i18nTpl("Export-Offline-Html"), IconManager.WRITEOFFLINE
				.getName());
    }
	protected JavaScriptImpl clickAction(Repository repository) {
		return new JavaScriptImpl(WebContentUtils.getWriteOfflineHTMLExportAction(repository));
	}
	
	public boolean supportMobile(){
		return false;
	}
    
}
