package com.fr.report.enhancement.engine.write.bridge;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;

/**
 * Turns an object of the report (a widget, a toolbar, the write settings...) into the JSON options
 * the enhanced write page builds it from.
 */
public interface Bridge {

    /**
     * Puts the options of the bridged object into options.
     */
    void createJSONConfig(Repository repo, Calculator calculator, JSONObject options) throws JSONException;
}
