package com.fr.base.parameter;

import com.fr.form.main.Form;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

/**
 * The parameter panel of a report: its widgets, shown before the report.
 */
public interface ParameterUI {

    /**
     * Adds the configuration of the panel to jo and returns it.
     */
    JSONObject executedFormJS(Repository repo, JSONObject jo) throws JSONException;

    /**
     * Adds the parameter widgets for a mobile client to jo.
     */
    void executeMobileParaWidgets(Repository repo, JSONObject jo) throws Exception;

    /**
     * The panel as a form, to look its widgets up by name.
     */
    Form convert();
}
