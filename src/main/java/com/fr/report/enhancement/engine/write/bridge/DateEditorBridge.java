package com.fr.report.enhancement.engine.write.bridge;

import com.fr.form.ui.DateEditor;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;

/**
 * Bridge of the date editor: the date pattern, and the value as text in that pattern.
 */
public class DateEditorBridge extends FieldEditorBridge {
    private DateEditor editor;

    DateEditorBridge(DateEditor editor) {
        super(editor);
        this.editor = editor;
    }

    @Override
    public void createJSONConfig(Repository repo, Calculator calculator, JSONObject options) throws JSONException {
        super.createJSONConfig(repo, calculator, options);
        JSONObject config = configOf(options);
        config.put("format", editor.getFormat());
        // Only a value already put by the bridges above is passed through value2Config with the
        // calculator; with none, no value key is added.
        if (config.has("value")) {
            config.put("value", editor.value2Config(config.get("value"), calculator));
        }
    }
}
