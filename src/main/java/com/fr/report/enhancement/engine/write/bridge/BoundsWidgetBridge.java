package com.fr.report.enhancement.engine.write.bridge;

import com.fr.form.ui.container.WAbsoluteLayout;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;

import java.awt.Rectangle;

/**
 * Bridge of a widget placed in an absolute layout: the options of the inner widget, with where
 * it stands.
 */
public class BoundsWidgetBridge extends WidgetBridge {
    private WAbsoluteLayout.BoundsWidget boundsWidget;

    BoundsWidgetBridge(WAbsoluteLayout.BoundsWidget boundsWidget) {
        super(boundsWidget);
        this.boundsWidget = boundsWidget;
    }

    @Override
    public void createJSONConfig(Repository repo, Calculator calculator, JSONObject options) throws JSONException {
        // The inner widget gives the options; only without one does this wrapper's own widget
        // bridge fill them.
        if (boundsWidget.getWidget() != null) {
            WidgetBridge.create(boundsWidget.getWidget()).createJSONConfig(repo, calculator, options);
        } else {
            super.createJSONConfig(repo, calculator, options);
        }
        // Bounds are written last, so they override any x, y, width or height the inner bridge put
        // in config.
        Rectangle bounds = boundsWidget.getBounds();
        JSONObject config = configOf(options);
        config.put("x", bounds.x);
        config.put("y", bounds.y);
        config.put("width", bounds.width);
        config.put("height", bounds.height);
    }
}
