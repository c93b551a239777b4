package com.fr.report.core;

import com.fr.base.ConfigManager;
import com.fr.base.Margin;
import com.fr.base.FRContext;
import com.fr.general.Background;
import com.fr.main.FineBook;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.report.Report;
import com.fr.report.stable.ReportSettings;
import com.fr.report.web.Printer;
import com.fr.report.web.WebPage;
import com.fr.stable.unit.MM;
import com.fr.web.attr.ReportWebAttr;

import java.util.ArrayList;
import java.util.List;

/**
 * 报表的常用工具方法.
 */
public class ReportUtils {

    private ReportUtils() {
    }

    /**
     * 报表的页面设置, 报表没有设置时用默认的页面设置
     */
    public static ReportSettingsProvider getReportSettings(Report report) {
        // A null report, or one without settings, gets a fresh default ReportSettings, so this
        // never returns null.
        ReportSettingsProvider settings = report == null ? null : report.getReportSettings();
        return settings == null ? new ReportSettings() : settings;
    }

    /**
     * 工作簿中每张报表的纸张设置, 按报表顺序
     */
    public static List getPaperSettingListFromWorkBook(FineBook book) {
        return getPaperSettingListFromWorkBook(book, null);
    }

    /**
     * 工作簿中每张报表的纸张设置, 页边距加上打印偏移(毫米, {左, 上})
     */
    public static List getPaperSettingListFromWorkBook(FineBook book, float[] offset) {
        // A null book gives an empty list; otherwise there is one entry per report, in report
        // order, and an entry may be null.
        List list = new ArrayList();
        if (book == null) {
            return list;
        }
        for (int i = 0, count = book.getReportCount(); i < count; i++) {
            PaperSettingProvider ps = getReportSettings(book.getReport(i)).getPaperSetting();
            // The paper setting is cloned before its margin changes, so the report's own setting
            // is not altered. A null offset, one with fewer than two values, or {0, 0} leaves the
            // setting as is.
            if (ps != null && offset != null && offset.length > 1 && (offset[0] != 0 || offset[1] != 0)) {
                try {
                    ps = (PaperSettingProvider) ps.clone();
                    Margin old = ps.getMargin();
                    Margin margin = new Margin();
                    // Offset index 1 goes to the top and index 0 to the left, in millimetres; e.g.
                    // {2, 3} turns a 10 mm top into 13 mm and a 10 mm left into 12 mm.
                    margin.setTop(old.getTop().add(new MM(offset[1])));
                    margin.setLeft(old.getLeft().add(new MM(offset[0])));
                    margin.setBottom(old.getBottom());
                    margin.setRight(old.getRight());
                    ps.setMargin(margin);
                } catch (CloneNotSupportedException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
            list.add(ps);
        }
        return list;
    }

    /**
     * 工作簿的打印机设置, 没有时取服务器的设置
     */
    public static Printer getPrinterFromWorkBook(FineBook book) {
        ReportWebAttr attr = book == null ? null : book.getReportWebAttr();
        // The server-wide attribute is used when the workbook has no web attribute or no printer
        // in it; the result may still be null.
        if (attr != null && attr.getPrinter() != null) {
            return attr.getPrinter();
        }
        attr = getGlobalWebAttr();
        return attr == null ? null : attr.getPrinter();
    }

    /**
     * 浏览器背景, 工作簿没有时取服务器的设置
     */
    public static Background getBrowserBackgroundFromWorkBook(FineBook book) {
        ReportWebAttr attr = book == null ? null : book.getReportWebAttr();
        if (attr != null && attr.getBackground() != null) {
            return attr.getBackground();
        }
        attr = getGlobalWebAttr();
        return attr == null ? null : attr.getBackground();
    }

    /**
     * 分页预览是否居中
     */
    public static boolean isWebPageViewAtCenter(ReportWebAttr webAttr) {
        // With no page setting in the workbook or on the server, the view is centered, while
        // TD-heavy and paint mode default to off.
        WebPage page = getWebPage(webAttr);
        return page == null || page.isViewAtCenter();
    }

    /**
     * 分页预览是否用重量级的td
     */
    public static boolean isWebPageTDHeavy(ReportWebAttr webAttr) {
        WebPage page = getWebPage(webAttr);
        return page != null && page.isTDHeavy();
    }

    /**
     * 分页预览是否用画图的方式显示
     */
    public static boolean isWebPagePaintModel(ReportWebAttr webAttr) {
        WebPage page = getWebPage(webAttr);
        return page != null && page.isPaintModel();
    }

    /**
     * A workbook page setting wins over the global one whenever it is present.
     */
    private static WebPage getWebPage(ReportWebAttr webAttr) {
        if (webAttr != null && webAttr.getWebPage() != null) {
            return webAttr.getWebPage();
        }
        ReportWebAttr global = getGlobalWebAttr();
        return global == null ? null : global.getWebPage();
    }

    private static ReportWebAttr getGlobalWebAttr() {
        return (ReportWebAttr) ConfigManager.getProviderInstance().getGlobalAttribute(ReportWebAttr.class);
    }
}
