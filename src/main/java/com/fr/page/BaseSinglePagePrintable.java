package com.fr.page;

import java.awt.print.Printable;

/**
 * 打印中的一页.
 */
public abstract class BaseSinglePagePrintable implements Printable {

    protected PaperSettingProvider paperSetting;
    /**
     * True until set otherwise. PageXmlOperator sets it from the readReportSettings attribute of
     * each page.
     */
    protected boolean readreportsettings = true;

    public PaperSettingProvider getPaperSetting() {
        return paperSetting;
    }

    /**
     * 打印时是否用这一页自己的纸张设置(否则沿用前一页的)
     */
    public boolean isReadreportsettings() {
        return readreportsettings;
    }

    public void setReadreportsettings(boolean readreportsettings) {
        this.readreportsettings = readreportsettings;
    }
}
