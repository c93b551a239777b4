package com.fr.report.enhancement.engine.write.bridge;

import com.fr.form.ui.Button;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;

/**
 * Bridge of the buttons (and toolbar buttons): type, text and icon; the click actions come with
 * the events.
 */
public class ButtonBridge extends WidgetBridge {
    private Button button;

    ButtonBridge(Button button) {
        super(button);
        this.button = button;
    }

    @Override
    public void createJSONConfig(Repository repo, Calculator calculator, JSONObject options) throws JSONException {
        // Widget options come first; the type put after them replaces any type already in config.
        super.createJSONConfig(repo, calculator, options);
        JSONObject config = configOf(options);
        config.put("type", button.getXType());
        // Text and icon keys are left out when unset rather than written as null.
        if (button.getText() != null) {
            config.put("text", button.getText());
        }
        if (button.getIconName() != null) {
            config.put("icon", button.getIconName());
        }
    }
}
