/*
 * Defines the toolbar submit button, whose click script depends on three flags: verify,
 * failVerifySubmit and onlySubmitSelect. All three are always written to XML under the Verify and
 * Sheet tags. readXML restores them with the defaults true, false and false when an attribute is
 * absent.
 */
package com.fr.report.web.button.write;

import com.fr.base.IconManager;
import com.fr.base.TemplateUtils;
import com.fr.form.ui.ToolBarButton;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 提交按钮
 * 
 */
public class Submit extends ToolBarButton {

    protected boolean verify = true;
    protected boolean failVerifySubmit = false;

    protected boolean onlySubmitSelect = false;

    public Submit() {
        super(TemplateUtils.i18nTpl("Utils-Submit"), IconManager.SUBMIT
                .getName());
    }

    /**
     * Uses the same label and icon as the default constructor, changing only the verify flag.
     */
    public Submit(boolean verify) {
        this();
        this.verify = verify;
    }
	/**
	 * The field defaults still apply here: verify is true and the other two flags are false.
	 */
	public Submit(String name, String iconName) {
		super(name, iconName);
	}

    /**
     * 单击响应
     */  
    public JavaScriptImpl clickAction(Repository repository) {
        String s = onlySubmitSelect ? ".verifyAndWriteReport(false, this)" : ".verifyAndWriteReport(true, this)";
        // There are three cases. With verify off, the forcible submit action gets onlySubmitSelect
        // unchanged. With verify on and failVerifySubmit set, the forcible verify action gets
        // onlySubmitSelect inverted. Otherwise verifyAndWriteReport is called with its first
        // argument inverted, so onlySubmitSelect true yields verifyAndWriteReport(false, this).
        return new JavaScriptImpl(verify ? (failVerifySubmit ? WebContentUtils.getSubmitReportFociblyVerifyAction(
                repository, !onlySubmitSelect) : WebContentUtils.getContentPanel(repository)
                + s) : WebContentUtils.getSubmitReportFociblyAction(repository, onlySubmitSelect));
    }

    public boolean isVerify() {
        return verify;
    }

    public void setVerify(boolean verify) {
        this.verify = verify;
    }

    public boolean isFailVerifySubmit() {
        return failVerifySubmit;
    }

    public void setFailVerifySubmit(boolean failVerifySubmit) {
        this.failVerifySubmit = failVerifySubmit;
    }

    public boolean isOnlySubmitSelect() {
        return onlySubmitSelect;
    }

    public void setOnlySubmitSelect(boolean onlySubmitSelect) {
        this.onlySubmitSelect = onlySubmitSelect;
    }

    /**
     * 输出XML
     * @param writer xml的输出流
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // These tags are written even at their default values, unlike the buttons that skip
        // defaults.
        writer.startTAG("Verify").attr("failVerifySubmit", isFailVerifySubmit()).attr("value", isVerify()).end();
        writer.startTAG("Sheet").attr("onlySubmitSelect", isOnlySubmitSelect()).end();
    }

    public void readXML(XMLableReader reader){
        super.readXML(reader);
        if (reader.isChildNode()) {
            if (reader.getTagName().equals("Verify")) {
                this.setVerify(reader.getAttrAsBoolean("value", true));
                this.setFailVerifySubmit(reader.getAttrAsBoolean("failVerifySubmit", false));
            } else if (reader.getTagName().equals("Sheet")) {
                this.setOnlySubmitSelect(reader.getAttrAsBoolean("onlySubmitSelect", false));
            }
        }
    }
}
