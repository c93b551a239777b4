package com.fr.stable;

import com.fr.base.ConfigManager;
import com.fr.base.chart.BaseChartPainter;
import com.fr.form.ui.ToolBar;
import com.fr.form.ui.Widget;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetChainProvider;
import com.fr.report.core.ReportUtils;
import com.fr.report.poly.ResultChartBlock;
import com.fr.report.stable.fun.Actor;
import com.fr.report.web.ToolBarManager;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.web.RTypeService;
import com.fr.web.RepositoryHelper;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.ReportSession;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.util.Map;

/**
 * What the actors share: the page of a session is rendered from /com/fr/web/core/page.html with
 * the context of ReportWebUtils.context4PolicyPaneTpl; the panel of the actor's type is made by
 * the script at mainJavaScriptPath; the tool bars come from the web attributes of the template
 * (or of the server), else from defaultToolBarWidgets.
 */
public abstract class AbstractActor implements Actor {

    /**
     * The kind of tool bars of ReportWebAttr.getToolBarManagers: page.
     */
    protected static final int TOOLBAR_PAGE = 0;

    /**
     * The kind of tool bars of ReportWebAttr.getToolBarManagers: write.
     */
    protected static final int TOOLBAR_WRITE = 1;

    /**
     * getScheduleShowType: the result is no scheduled output.
     */
    public static final int SCHEDULE_SHOW_NONE = 0;

    /**
     * getScheduleShowType: the scheduled output is shown page by page.
     */
    public static final int SCHEDULE_SHOW_PAGE = 1;

    /**
     * The template of the page of a session.
     */
    protected static final String PAGE_TEMPLATE = "/com/fr/web/core/page.html";

    /**
     * The kind of tool bars this actor shows (TOOLBAR_PAGE or TOOLBAR_WRITE).
     */
    protected abstract int toolbarType();

    /**
     * The buttons of the tool bar shown when the template and the server set none.
     */
    protected abstract Widget[] defaultToolBarWidgets();

    /**
     * The configuration of the panel: the session id, the count of sheets and the type.
     */
    public JSONObject panelConfig(Repository repo) throws JSONException {
        // sessionID is set only when there is a session, and reportCount only for a ReportSession.
        // pageByPage is always set.
        JSONObject config = JSONObject.create();
        SessionIDInfor session = RepositoryHelper.getSessionIDInfor(repo);
        if (session != null) {
            config.put("sessionID", session.getSessionID());
        }
        if (session instanceof ReportSession) {
            config.put("reportCount", ((ReportSession) session).getReportCount());
        }
        config.put("pageByPage", isPageByPage(repo.getHttpServletRequest()));
        return config;
    }

    /**
     * The script that makes the panel of the type: /com/fr/web/core/js/rtype/TYPE.js.
     */
    public String mainJavaScriptPath() {
        return "/com/fr/web/core/js/rtype/" + panelType() + ".js";
    }

    /**
     * The tool bars of the template's web attributes (the server's when the template has none),
     * else one tool bar at the top with the default buttons.
     */
    public ToolBarManager[] toolbarManagers(Repository repo) {
        SessionIDInfor session = RepositoryHelper.getSessionIDInfor(repo);
        ReportWebAttr attr = getReportWebAttr(session instanceof ReportSession ? (ReportSession) session : null);
        // An empty array from the attributes is returned as it is and hides the default buttons;
        // only null falls back.
        ToolBarManager[] managers = attr == null ? null : attr.getToolBarManagers(toolbarType());
        if (managers != null) {
            return managers;
        }
        // Subclasses must not return null here. An empty array gives no tool bar at all.
        Widget[] widgets = defaultToolBarWidgets();
        if (widgets.length == 0) {
            return new ToolBarManager[0];
        }
        ToolBar toolBar = new ToolBar();
        // Walks backwards because each widget is added ahead of those already there, so the bar
        // keeps the array order: for {A, B, C} it adds C, then B, then A.
        for (int i = widgets.length - 1; i >= 0; i--) {
            toolBar.addWidgetAhead(widgets[i]);
        }
        return new ToolBarManager[]{new ToolBarManager(toolBar, ToolBarManager.TOP)};
    }

    /**
     * A tab for each sheet of the session, titled by the sheet name (formulas evaluated).
     */
    public JSONArray processMultipleSheet(Repository repo) {
        JSONArray sheets = JSONArray.create();
        SessionIDInfor session = RepositoryHelper.getSessionIDInfor(repo);
        if (session instanceof ReportSession) {
            ReportSession report = (ReportSession) session;
            for (int i = 0, count = report.getReportCount(); i < count; i++) {
                RTypeService.executeSheetName(repo, report.getReportName(i), sheets, i);
            }
        }
        return sheets;
    }

    /**
     * The sheet asked for by the request parameter reportIndex, or -1 when none (or no valid
     * one) is asked for.
     */
    public int calculateCurrentSheetIndex(Repository repo) {
        String index = repo.getHTTPRequestParameter("reportIndex");
        if (index == null) {
            return -1;
        }
        try {
            // Trimmed, so " 2 " with three sheets gives 2 and "3" gives -1. A number too large for
            // an int, or any index when the session is not a ReportSession (count 0), also gives
            // -1.
            int i = Integer.parseInt(index.trim());
            SessionIDInfor session = RepositoryHelper.getSessionIDInfor(repo);
            int count = session instanceof ReportSession ? ((ReportSession) session).getReportCount() : 0;
            return i >= 0 && i < count ? i : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The values of the page template: those of ReportWebUtils.context4PolicyPaneTpl, and the
     * title as HTML text (title_html), since the request may give the title (reportletTitle).
     */
    public Map<String, Object> createContext4Tpl(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) {
        Map<String, Object> map = ReportWebUtils.context4PolicyPaneTpl(req, sessionIDInfor, this);
        // Encoded so that markup in a title given by the request shows as text in the page.
        map.put("title_html", CodeUtils.htmlEncode(GeneralUtils.objectToString(map.get("reportlet_title"))));
        return map;
    }

    /**
     * Adds the values of the session to the page template: its id and title.
     */
    public void dealWithSessionInfo(Repository repo, HttpServletRequest req, Calculator cal, Map<String, Object> map, boolean isDebug) {
        SessionIDInfor session = RepositoryHelper.getSessionIDInfor(repo);
        // Without a session the map is left unchanged.
        if (session == null) {
            return;
        }
        map.put("sessionID", session.getSessionID());
        if (session instanceof ReportSession) {
            map.put("webTitle", ((ReportSession) session).getWebTitle());
        }
    }

    /**
     * The web attributes mobile pages need beyond the tool bars; none for this actor.
     */
    public JSONObject createReportWebAttr4Mobile(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) throws JSONException {
        return null;
    }

    /**
     * How a scheduled result is shown on mobile pages: SCHEDULE_SHOW_NONE, this is no scheduled
     * result.
     */
    public int getScheduleShowType() {
        return SCHEDULE_SHOW_NONE;
    }

    /**
     * The web attributes of the session's template, else those of the server; may be null.
     */
    protected ReportWebAttr getReportWebAttr(ReportSession session) {
        ReportWebAttr attr = null;
        // The template's attributes are used when set; otherwise the server's global ones are, and
        // those may be null too.
        if (session != null && session.getContextBook() != null) {
            attr = session.getContextBook().getReportWebAttr();
        }
        if (attr == null) {
            attr = (ReportWebAttr) ConfigManager.getProviderInstance().getGlobalAttribute(ReportWebAttr.class);
        }
        return attr;
    }

    /**
     * Writes the page template with the values.
     */
    public void flushHtml(HttpServletRequest req, HttpServletResponse res, Map<String, Object> parameters,
                          ReportSessionIDInfor sessionIDInfor) throws IOException {
        try {
            WebUtils.writeOutTemplate(PAGE_TEMPLATE, res, parameters);
        } catch (IOException e) {
            // An IOException passes through as it is. Other failures are wrapped with their cause,
            // so callers handle a single exception type.
            throw e;
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * The pages of the book on the paper of each sheet.
     */
    public PageSetChainProvider getPageSet(ResultWorkBook book) {
        return book.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(book));
    }

    /**
     * The class of the chart blocks of poly sheets shown as pages.
     */
    private static final String PAGE_CHART_BLOCK = "com.fr.report.poly.PageChartBlock";

    /**
     * The chart block of a poly sheet, painted as in a page (a new PageChartBlock holding the
     * painter).
     */
    public ResultChartBlock getChartBlock4Ploy(BaseChartPainter painter) {
        ResultChartBlock block;
        try {
            // A new block on every call, loaded by name. A failure to load or create it is raised
            // as IllegalStateException with the cause.
            block = (ResultChartBlock) Class.forName(PAGE_CHART_BLOCK).newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create the chart block " + PAGE_CHART_BLOCK + ": " + e.getMessage(), e);
        }
        block.setChartPainter(painter);
        return block;
    }
}
