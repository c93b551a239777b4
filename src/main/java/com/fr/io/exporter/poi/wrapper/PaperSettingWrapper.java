package com.fr.io.exporter.poi.wrapper;

import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;

import java.util.List;

/**
 * 导出一张报表用的纸张设置: 导出时给了这张报表的纸张设置就用它, 否则用报表自己的.
 */
public class PaperSettingWrapper {

    private PaperSettingProvider paperSetting;

    /**
     * @param paperSettingList 导出时每张报表的纸张设置, 可为null
     * @param reportIndex      报表的序号
     * @param reportSettings   报表自己的页面设置
     */
    public PaperSettingWrapper(List paperSettingList, int reportIndex, ReportSettingsProvider reportSettings) {
        // The report's own setting is used when the list is null, too short, or holds null at this
        // index. A list entry of another type fails the cast.
        if (paperSettingList != null && reportIndex >= 0 && reportIndex < paperSettingList.size()
                && paperSettingList.get(reportIndex) != null) {
            this.paperSetting = (PaperSettingProvider) paperSettingList.get(reportIndex);
        } else {
            this.paperSetting = reportSettings.getPaperSetting();
        }
    }

    public Margin getMargin() {
        return paperSetting.getMargin();
    }

    public PaperSize getPaperSize() {
        return paperSetting.getPaperSize();
    }

    public int getOrientation() {
        return paperSetting.getOrientation();
    }
}
