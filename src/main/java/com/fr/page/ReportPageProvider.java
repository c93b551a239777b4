package com.fr.page;

import com.fr.json.JSONObject;
import com.fr.stable.unit.UNIT;
import com.fr.stable.web.Repository;

import java.awt.Image;
import java.io.PrintWriter;
import java.util.List;

/**
 * 分页后的一页报表.
 */
public interface ReportPageProvider extends Cloneable {

    /**
     * 得到以指定分辨率显示的页
     */
    ReportPageProvider deriveResolution(int resolution);

    /**
     * Paper size, margins and orientation used to lay out this page.
     */
    PaperSettingProvider getPaperSetting();

    ReportSettingsProvider getReportSettings();

    /**
     * Repeated header, footer and frozen rows and columns that apply to this page.
     */
    ReportPageAttrProvider getReportPageAttr();

    UNIT getPaperWidth();

    UNIT getPaperHeight();

    /**
     * 页面在网页中的宽(像素)
     */
    int getWebPageWidth();

    int getWebPageHeight();

    /**
     * 内容部分的宽(像素)
     */
    int getContentWidth();

    int getContentHeight();

    /**
     * 页中被切出的报表块
     */
    List getClippedPageList();

    /**
     * ArrayPageSet, when asked to renumber, sets this from 1 and the total to the array length.
     */
    int getCurrentPageNumber();

    void setCurrentPageNumber(int currentPageNumber);

    int getTotalPages();

    void setTotalPages(int totalPages);

    void setBsCurrentPageNumber(int bsCurrentPageNumber);

    void setBsTotalPageNumber(int bsTotalPageNumber);

    /**
     * Same as the two-argument form with its default choices.
     */
    Image toImage();

    /**
     * @param withPaper 是否画出整张纸(含页边距)
     * @param transparent 背景是否透明
     */
    Image toImage(boolean withPaper, boolean transparent);

    JSONObject toJSONObject(Repository repo) throws Exception;

    void writeScriptForWebPage(PrintWriter writer);

    /**
     * Pages are copied this way rather than shared between page sets.
     */
    Object clone() throws CloneNotSupportedException;
}
