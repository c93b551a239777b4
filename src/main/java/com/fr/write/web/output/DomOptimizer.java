package com.fr.write.web.output;

import com.fr.json.JSONObject;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the widget configs of the cells of a write page by the id of their td, so that the page
 * itself carries only the id and the browser fetches the configs in one script.
 */
public class DomOptimizer implements Serializable {

    /**
     * Kept in insertion order, so the script lists configs in the order they were put. Putting an
     * id again replaces its config but keeps its place.
     */
    private Map<String, String> configs = new LinkedHashMap<String, String>();

    public DomOptimizer() {
    }

    public synchronized void putConfig(String id, String config) {
        if (id != null) {
            configs.put(id, config);
        }
    }

    public synchronized void removeConfig(String id) {
        if (id != null) {
            configs.remove(id);
        }
    }

    /**
     * Writes the configs as a JavaScript object: {"id":config,...}.
     */
    public synchronized void writeJS(PrintWriter writer) {
        writer.write('{');
        boolean first = true;
        for (Map.Entry<String, String> entry : configs.entrySet()) {
            if (!first) {
                writer.write(',');
            }
            first = false;
            writer.write(JSONObject.quote(entry.getKey()));
            writer.write(':');
            // The config is written as it stands, not quoted, so it must already be JavaScript
            // text such as a JSON object. Only the id is quoted.
            writer.write(entry.getValue() == null ? "null" : entry.getValue());
        }
        writer.write('}');
    }
}
