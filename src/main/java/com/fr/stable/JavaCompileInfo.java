package com.fr.stable;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of compiling Java source code for the designer: success and the messages.
 */
public class JavaCompileInfo {

    /**
     * Messages in the order added.
     */
    private final List<String> errors = new ArrayList<String>();

    /**
     * Adds an error message of the compiler.
     */
    public void addError(String message) {
        errors.add(message);
    }

    /**
     * Whether the code compiled: no error was added.
     */
    public boolean isCompileSuccess() {
        // Success is never set, only derived: any added error, even an empty one, means failure.
        return errors.isEmpty();
    }

    /**
     * The result as {"success": true|false, "errors": [...]}.
     */
    public JSONObject createJSON() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("success", isCompileSuccess());
        // The array keeps the order in which the errors were added.
        jo.put("errors", new JSONArray(errors));
        return jo;
    }
}
