package com.fr.form.main.parameter;

import com.fr.base.parameter.ParameterUI;
import com.fr.form.main.Form;
import com.fr.form.ui.Widget;
import com.fr.form.ui.container.WLayout;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;

/**
 * A parameter panel laid out as a form.
 */
public class FormParameterUI extends Form implements ParameterUI {

    /**
     * Adds the panel body config under "paraPane".
     */
    public JSONObject executedFormJS(Repository repo, JSONObject jo) throws JSONException {
        // The repository's calculator is used when there is one, otherwise a new one is created.
        jo.put("paraPane", createContentJSONConfig(repo, calculatorOf(repo)));
        return jo;
    }

    /**
     * Adds the configs of the widgets shown on mobile devices under "parameter".
     */
    public void executeMobileParaWidgets(Repository repo, JSONObject jo) throws Exception {
        Calculator calculator = calculatorOf(repo);
        JSONArray ja = new JSONArray();
        WLayout container = getContainer();
        // Only the direct children of the container are looked at. A child is skipped when unwrap
        // gives null, when it is hidden, or when it does not support mobile.
        for (int i = 0; i < container.getWidgetCount(); i++) {
            Widget w = WLayout.unwrap(container.getWidget(i));
            if (w != null && w.isVisible() && w.supportMobile()) {
                ja.put(w.createJSONConfig(repo, calculator, null));
            }
        }
        // The key is set even when no widget qualifies, as an empty array.
        jo.put("parameter", ja);
    }

    public Form convert() {
        return this;
    }

    /**
     * Falls back to a new calculator when the repository is null or has no calculator.
     */
    private static Calculator calculatorOf(Repository repo) {
        Calculator c = repo == null ? null : repo.getCalculator();
        return c == null ? Calculator.createCalculator() : c;
    }
}
