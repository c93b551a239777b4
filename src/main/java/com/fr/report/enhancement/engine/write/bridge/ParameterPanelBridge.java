package com.fr.report.enhancement.engine.write.bridge;

import com.fr.form.main.parameter.FormParameterUI;
import com.fr.form.ui.Widget;
import com.fr.form.ui.container.WAbsoluteLayout;
import com.fr.form.ui.container.WLayout;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;

import java.awt.Rectangle;

/**
 * Bridge of the parameter panel laid out as a form: the options of each widget of the panel under
 * "items", whether the panel fits the browser, and the size its widgets take.
 */
public class ParameterPanelBridge extends AbstractBridge {
    private FormParameterUI parameterUI;

    public ParameterPanelBridge(FormParameterUI parameterUI) {
        this.parameterUI = parameterUI;
    }

    @Override
    public void createJSONConfig(Repository repo, Calculator calculator, JSONObject options) throws JSONException {
        // The calculator falls back to the repository's, then to a fresh one, so the widget
        // bridges below get one even when none was passed.
        if (calculator == null) {
            calculator = repo == null ? null : repo.getCalculator();
        }
        if (calculator == null) {
            calculator = Calculator.createCalculator();
        }
        JSONArray items = JSONArray.create();
        // Width and height are the furthest right and bottom edges of the placed widgets; with no
        // container or none placed, both stay 0. E.g. bounds (10, 5, 100, 20) and (50, 40, 80, 30)
        // give width 130 and height 70.
        int width = 0;
        int height = 0;
        WLayout container = parameterUI.getContainer();
        if (container != null) {
            for (int i = 0; i < container.getWidgetCount(); i++) {
                Widget widget = container.getWidget(i);
                JSONObject item = JSONObject.create();
                WidgetBridge.create(widget).createJSONConfig(repo, calculator, item);
                items.put(item);
                // Only placed widgets count toward the size; the others still add their options to
                // items.
                if (widget instanceof WAbsoluteLayout.BoundsWidget) {
                    Rectangle bounds = ((WAbsoluteLayout.BoundsWidget) widget).getBounds();
                    width = Math.max(width, bounds.x + bounds.width);
                    height = Math.max(height, bounds.y + bounds.height);
                }
            }
        }
        // Written even without a container, as an empty array.
        options.put("items", items);
        options.put("fit", parameterUI.isFitInBrowser());
        options.put("width", width);
        options.put("height", height);
    }
}
