package com.fr.report.enhancement.engine.write.bridge;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.web.WebWrite;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;

/**
 * Bridge of the write page settings: whether all editors show as widgets, whether the sheet
 * stands at the left, and where the sheet tabs are ("top", "left" or "bottom").
 */
public class WebWriteBridge extends AbstractBridge {
    private WebWrite webWrite;

    public WebWriteBridge(WebWrite webWrite) {
        this.webWrite = webWrite;
    }

    @Override
    public void createJSONConfig(Repository repo, Calculator calculator, JSONObject options) throws JSONException {
        // These keys go at the top level of options, not under config as the widget bridges put
        // theirs.
        options.put("showWidgets", webWrite.isShowWidgets());
        options.put("viewAtLeft", webWrite.isViewAtLeft());
        options.put("sheetPosition", sheetPosition(webWrite.getSheetPosition()));
    }

    private static String sheetPosition(int position) {
        switch (position) {
            case WebWrite.SHEET_TOP:
                return "top";
            case WebWrite.SHEET_LEFT:
                return "left";
            // Any value other than top or left, unknown ones included, maps to bottom.
            default:
                return "bottom";
        }
    }
}
