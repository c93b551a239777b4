package com.fr.page;

import com.fr.general.Background;
import com.fr.stable.ColumnRow;
import com.fr.stable.unit.UNIT;

/**
 * 报表的页面设置.
 */
public interface ReportSettingsProvider extends Cloneable {

    PaperSettingProvider getPaperSetting();

    void setPaperSetting(PaperSettingProvider paperSetting);

    /**
     * Height taken from the page for the page header; the footer height works the same way at the
     * bottom.
     */
    UNIT getHeaderHeight();

    void setHeaderHeight(UNIT headerHeight);

    UNIT getFooterHeight();

    void setFooterHeight(UNIT footerHeight);

    /**
     * 0 先列后行, 1 先行后列
     */
    int getPageOrder();

    /**
     * Takes the same 0 or 1 codes that getPageOrder returns.
     */
    void setPageOrder(int pageOrder);

    boolean isVerticalCenterOnPage();

    int getShrinkToFitMode();

    /**
     * Frozen row and column used when writing, separate from the page attribute freeze.
     */
    ColumnRow getWriteFrozenColumnRow();

    /**
     * 报表背景
     */
    Background getBackground();

    Object clone() throws CloneNotSupportedException;
}
