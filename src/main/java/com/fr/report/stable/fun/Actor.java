package com.fr.report.stable.fun;

import com.fr.base.chart.BaseChartPainter;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetChainProvider;
import com.fr.report.poly.ResultChartBlock;
import com.fr.report.web.ToolBarManager;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.web.core.ReportSessionIDInfor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Map;

/**
 * The way a template is executed and shown (page, write, analysis, element case...).
 */
public interface Actor {

    /**
     * A short description, used in messages.
     */
    String description();

    /**
     * The type of the web panel showing the result.
     */
    String panelType();

    /**
     * The configuration of the web panel.
     */
    JSONObject panelConfig(Repository repo) throws JSONException;

    /**
     * The path of the main javascript of the panel.
     */
    String mainJavaScriptPath();

    /**
     * The tool bars shown by this actor.
     */
    ToolBarManager[] toolbarManagers(Repository repo);

    /**
     * The sheets of the shown book, as json.
     */
    JSONArray processMultipleSheet(Repository repo);

    /**
     * The index of the sheet to show; negative when none is chosen.
     */
    int calculateCurrentSheetIndex(Repository repo);

    /**
     * Puts the session information of the page into the map of the page template.
     */
    void dealWithSessionInfo(Repository repo, HttpServletRequest req, Calculator cal, Map<String, Object> map, boolean isDebug);

    /**
     * The web attribute of the report for mobile pages; null when there is none.
     */
    JSONObject createReportWebAttr4Mobile(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) throws JSONException;

    /**
     * How a scheduled result is shown on mobile pages.
     */
    int getScheduleShowType();

    /**
     * The context of the page template of a session.
     */
    Map<String, Object> createContext4Tpl(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor);

    /**
     * Writes the page of a session.
     */
    void flushHtml(HttpServletRequest req, HttpServletResponse res, Map<String, Object> parameters,
                   ReportSessionIDInfor sessionIDInfor) throws IOException;

    /**
     * The page sets of a result book.
     */
    PageSetChainProvider getPageSet(ResultWorkBook book);

    /**
     * Whether the request shows the result page by page.
     */
    boolean isPageByPage(HttpServletRequest req);

    /**
     * Whether poly (block) sheets can be executed by this actor.
     */
    boolean supportPolyExecute();

    /**
     * The result block of a chart block.
     */
    ResultChartBlock getChartBlock4Ploy(BaseChartPainter painter);
}
