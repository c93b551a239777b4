package com.fr.report.enhancement.engine.write.bridge;

import com.fr.form.ui.Label;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;

/**
 * Bridge of the label; its text is the value the widget bridge gives.
 */
public class LabelBridge extends WidgetBridge {
    private Label label;

    LabelBridge(Label label) {
        super(label);
        this.label = label;
    }

    @Override
    public void createJSONConfig(Repository repo, Calculator calculator, JSONObject options) throws JSONException {
        super.createJSONConfig(repo, calculator, options);
        // Only the type is added, after the widget options, so it replaces any type they held.
        configOf(options).put("type", label.getXType());
    }
}
