package com.fr.report.enhancement.engine.write.bridge;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * Base of the bridges.
 */
public abstract class AbstractBridge implements Bridge {

    /**
     * The "config" object of the options, made and put there when missing.
     */
    protected static JSONObject configOf(JSONObject options) throws JSONException {
        // Subclasses call super first and then add to the same config, so an existing one is
        // reused and never replaced.
        JSONObject config = options.optJSONObject("config");
        if (config == null) {
            config = JSONObject.create();
            options.put("config", config);
        }
        return config;
    }
}
