package com.fr.form.main;

import com.fr.data.NetworkHelper;
import com.fr.form.ui.FieldEditor;
import com.fr.form.ui.TreeEditor;
import com.fr.form.ui.Widget;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;

import javax.servlet.http.HttpServletRequest;

/**
 * Gives the web client the data of form widgets: the options of editors.
 */
public class FormConfig {

    /**
     * Holds no state, so one instance serves every request.
     */
    private static final FormConfig INSTANCE = new FormConfig();

    public static FormConfig getInstance() {
        return INSTANCE;
    }

    /**
     * {"name":..,"items":[..]} for the widget; without items when it offers none, empty for no
     * widget.
     */
    public JSONObject dealWithWidgetData(HttpServletRequest req, Widget widget, Calculator calculator) throws Exception {
        JSONObject jo = new JSONObject();
        // With no widget the result is {}, with no name.
        if (widget == null) {
            return jo;
        }
        jo.put("name", widget.getWidgetName());
        JSONArray items = widgetData(req, widget, calculator);
        if (items != null) {
            jo.put("items", items);
        }
        return jo;
    }

    /**
     * The data of each named widget of the form, by name: {"A":{"name":"A","items":[..]},..};
     * names of no widget are left out.
     */
    public JSONObject dealWithWidgetData(HttpServletRequest req, Form form, JSONArray widgetNames, Calculator calculator) throws Exception {
        JSONObject jo = new JSONObject();
        // A null list gives {}. Each entry is turned into text, so the number 3 looks up the
        // widget "3".
        for (int i = 0; widgetNames != null && i < widgetNames.length(); i++) {
            String name = String.valueOf(widgetNames.get(i));
            Widget w = form.getWidgetByName(name);
            if (w != null) {
                jo.put(name, dealWithWidgetData(req, w, calculator));
            }
        }
        return jo;
    }

    private JSONArray widgetData(HttpServletRequest req, Widget widget, Calculator calculator) throws Exception {
        // Only field editors offer items. Any other widget gives null, so the caller leaves
        // "items" out.
        if (!(widget instanceof FieldEditor)) {
            return null;
        }
        // The session is found through the session id parameter of the request.
        SessionIDInfor sessionIDInfor = SessionDealWith.getSessionIDInfor(NetworkHelper.getHTTPRequestSessionIDParameter(req));
        // A TreeEditor that reaches here is also a FieldEditor, so it is tested first; otherwise
        // it would get createJSONData instead of tree loading.
        if (widget instanceof TreeEditor) {
            return ((TreeEditor) widget).loadDirectTreeData(sessionIDInfor, calculator, req);
        }
        return ((FieldEditor) widget).createJSONData(sessionIDInfor, calculator, req);
    }
}
