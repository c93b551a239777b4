package com.fr.report.enhancement.engine.write.bridge;

import com.fr.form.ui.ButtonGroup;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;

/**
 * Bridge of the radio or check box group: whether several entries may be chosen.
 */
public class ButtonGroupBridge extends FieldEditorBridge {
    private ButtonGroup group;

    ButtonGroupBridge(ButtonGroup group) {
        super(group);
        this.group = group;
    }

    @Override
    public void createJSONConfig(Repository repo, Calculator calculator, JSONObject options) throws JSONException {
        super.createJSONConfig(repo, calculator, options);
        // Always written, false as well, into the config the field editor bridges above already
        // filled.
        configOf(options).put("multiple", group.isMultiple());
    }
}
