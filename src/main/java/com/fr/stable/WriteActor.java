package com.fr.stable;

import com.fr.base.FRContext;
import com.fr.form.ui.Widget;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.web.WebWrite;
import com.fr.stable.bridge.StableFactory;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.report.web.button.write.Submit;
import com.fr.web.utils.WebUtils;
import com.fr.write.StashDataProvider;

import javax.servlet.http.HttpServletRequest;
import java.util.Map;

/**
 * Shows the result as a form to fill in and submit ("write"); page by page when the request
 * asks __cutpage__=v.
 */
public class WriteActor extends AbstractActor {

    public String description() {
        return Inter.getLocText("FR-Engine_Write_Preview");
    }

    public String panelType() {
        return "write";
    }

    protected int toolbarType() {
        return TOOLBAR_WRITE;
    }

    /**
     * The submit button.
     */
    protected Widget[] defaultToolBarWidgets() {
        return new Widget[]{new Submit()};
    }

    /**
     * The values of the page template; what the user stashed for the template goes into the
     * session as stash_data, which the sheet content reads back into the sheet.
     */
    public Map<String, Object> createContext4Tpl(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) {
        // Marked under "write_stash". When no module marked a provider, stash is null and nothing
        // is stashed.
        StashDataProvider stash = (StashDataProvider) StableFactory.getMarkedInstanceObjectFromClass("write_stash", StashDataProvider.class);
        try {
            String data = stash == null ? null : stash.getStashData(new ReportRepositoryDeal(req, sessionIDInfor, 96));
            // Null or empty data leaves any earlier stash_data of the session as it is.
            if (StringUtils.isNotEmpty(data)) {
                sessionIDInfor.setAttribute("stash_data", data);
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return super.createContext4Tpl(req, sessionIDInfor);
    }

    public boolean isPageByPage(HttpServletRequest req) {
        // Only the exact value "v" turns on page by page; any other value shows the whole form.
        return ComparatorUtils.equals(WebUtils.getHTTPRequestParameter(req, "__cutpage__"), "v");
    }

    /**
     * Poly (block) sheets cannot be filled in.
     */
    public boolean supportPolyExecute() {
        return false;
    }

    /**
     * The write attributes of the template (or of the server) for mobile pages: whether widgets
     * show, whether the report sits at the left, where the sheet tabs are.
     */
    public JSONObject createReportWebAttr4Mobile(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) throws JSONException {
        ReportWebAttr attr = getReportWebAttr(sessionIDInfor);
        WebWrite write = attr == null ? null : attr.getWebWrite();
        // No attribute or no write settings gives null, not an empty object, so callers must
        // handle null.
        if (write == null) {
            return null;
        }
        JSONObject jo = JSONObject.create();
        jo.put("showWidgets", write.isShowWidgets());
        jo.put("viewAtLeft", write.isViewAtLeft());
        jo.put("sheetPosition", write.getSheetPosition());
        return jo;
    }
}
