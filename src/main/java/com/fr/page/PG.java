package com.fr.page;

import com.fr.base.Margin;
import com.fr.page.pageset.ArrayPageSet;
import com.fr.report.core.ReportUtils;
import com.fr.report.report.ResultECReport;
import com.fr.stable.unit.UNIT;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面生成器的基类: 按纸张设置得到每页可放内容的大小, 由子类切分报表, 生成一组页面.
 */
public abstract class PG {

    protected ReportSettingsProvider reportSettings;
    protected PaperSettingProvider paperSetting;
    protected int pageCount = 0;

    private List pageList = new ArrayList();

    public PG(ResultECReport report, PaperSettingProvider paperSetting) {
        this.reportSettings = ReportUtils.getReportSettings(report);
        // Without a paper setting, the report's own is used.
        this.paperSetting = paperSetting == null ? reportSettings.getPaperSetting() : paperSetting;
    }

    /**
     * 分页: 先按每页内容区的大小计算分页点, 再生成所有页面
     */
    public PageSetProvider generateReportPageSet() {
        // Cleared so that a repeated call starts from no pages.
        pageList.clear();
        UNIT width = getContentWidth();
        UNIT height = getContentHeight();
        // 子类按(行方向的长度, 列方向的长度)接收, 见PaginateReportPageGenerator.calcPageCount
        dealWithPageInforByPaperSize(height, width);
        generatePages();
        List pages = new ArrayList();
        for (int i = 0; i < pageList.size(); i++) {
            // Indexes skipped by addReportPage2List hold null and are dropped here, so the set has
            // no gaps.
            if (pageList.get(i) != null) {
                pages.add(pageList.get(i));
            }
        }
        return new ArrayPageSet((ReportPageProvider[]) pages.toArray(new ReportPageProvider[pages.size()]), true);
    }

    /**
     * 纸宽减左右页边距
     */
    protected UNIT getContentWidth() {
        // Landscape swaps the sides. Example: a side of 210 with left and right margins of 20
        // gives 170. A missing margin leaves the full side.
        UNIT paper = isLandscape() ? paperSetting.getPaperSize().getHeight() : paperSetting.getPaperSize().getWidth();
        Margin margin = paperSetting.getMargin();
        return margin == null ? paper : paper.subtract(margin.getLeft()).subtract(margin.getRight());
    }

    /**
     * 纸高减上下页边距和页眉页脚
     */
    protected UNIT getContentHeight() {
        UNIT paper = isLandscape() ? paperSetting.getPaperSize().getWidth() : paperSetting.getPaperSize().getHeight();
        Margin margin = paperSetting.getMargin();
        UNIT h = margin == null ? paper : paper.subtract(margin.getTop()).subtract(margin.getBottom());
        // Header and footer heights are subtracted only when they are set.
        if (reportSettings.getHeaderHeight() != null) {
            h = h.subtract(reportSettings.getHeaderHeight());
        }
        if (reportSettings.getFooterHeight() != null) {
            h = h.subtract(reportSettings.getFooterHeight());
        }
        return h;
    }

    private boolean isLandscape() {
        return paperSetting.getOrientation() == PaperSettingProvider.LANDSCAPE;
    }

    /**
     * 放入第index页
     */
    protected void addReportPage2List(ReportPageProvider page, int index) {
        // Pads with null up to index. A later call with the same index replaces the page.
        while (pageList.size() <= index) {
            pageList.add(null);
        }
        pageList.set(index, page);
    }

    /**
     * 按每页内容区的大小计算分页
     */
    protected abstract void dealWithPageInforByPaperSize(UNIT pageWidth, UNIT pageHeight);

    /**
     * 生成页面, 用addReportPage2List放入
     */
    protected abstract void generatePages();
}
