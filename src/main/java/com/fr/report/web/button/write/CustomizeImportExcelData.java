/*
 * Defines the toolbar button for importing Excel data in the customized format; it is hidden on
 * mobile.
 */
package com.fr.report.web.button.write;

import com.fr.base.IconManager;
import com.fr.base.TemplateUtils;
import com.fr.form.ui.ToolBarButton;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * Desc:导入数据，自定义导入格式
 */
public class CustomizeImportExcelData extends ToolBarButton {

    public CustomizeImportExcelData() {
        super(TemplateUtils.i18nTpl("FR-Engine-Utils-Import_Excel_Data_Customized"), IconManager.CUSTOMIZEEXCEL
                .getName());
    }

    @Override
    protected JavaScriptImpl initAction(Repository repository) {
        // The inherited init script runs first and initExcelButton(this,true) is appended after
        // it, so both run on init.
        String js = WebContentUtils.getContentPanel(repository) + ".initExcelButton(this,true);";
        return new JavaScriptImpl(super.initAction(repository).getContent() + js);
    }

    protected JavaScriptImpl clickAction(Repository repository) {
        // Passes true, the same flag that initAction gives to initExcelButton.
        return new JavaScriptImpl(WebContentUtils.getContentPanel(repository) + ".importExcelData(true)");
    }

    public boolean supportMobile(){
        return false;
    }
}
