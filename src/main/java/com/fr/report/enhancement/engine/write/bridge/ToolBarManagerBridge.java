package com.fr.report.enhancement.engine.write.bridge;

import com.fr.form.ui.ToolBar;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.web.ToolBarManager;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;

/**
 * Bridge of a toolbar of the page: the options of each of its widgets under "items".
 */
public class ToolBarManagerBridge extends AbstractBridge {
    private ToolBarManager manager;

    public ToolBarManagerBridge(ToolBarManager manager) {
        this.manager = manager;
    }

    /**
     * Whether the toolbar stands below the sheets rather than above them.
     */
    public boolean isBottomPos() {
        return manager.isBottomPos();
    }

    @Override
    public void createJSONConfig(Repository repo, Calculator calculator, JSONObject options) throws JSONException {
        // items is always written, empty when the manager has no toolbar.
        JSONArray items = JSONArray.create();
        ToolBar toolBar = manager.getToolBar();
        if (toolBar != null) {
            for (int i = 0; i < toolBar.getWidgetSize(); i++) {
                JSONObject item = JSONObject.create();
                // Each widget gets its own object, in toolbar order; the calculator is passed on
                // as given, null included, with no fallback as in the parameter panel bridge.
                WidgetBridge.create(toolBar.getWidget(i)).createJSONConfig(repo, calculator, item);
                items.put(item);
            }
        }
        options.put("items", items);
    }
}
