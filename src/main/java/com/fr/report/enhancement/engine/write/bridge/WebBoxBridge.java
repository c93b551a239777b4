package com.fr.report.enhancement.engine.write.bridge;

import com.fr.form.ui.IframeEditor;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;

/**
 * Bridge of the web page box: the address shown and whether it scrolls each way.
 */
public class WebBoxBridge extends WidgetBridge {
    private IframeEditor editor;

    WebBoxBridge(IframeEditor editor) {
        super(editor);
        this.editor = editor;
    }

    @Override
    public void createJSONConfig(Repository repo, Calculator calculator, JSONObject options) throws JSONException {
        super.createJSONConfig(repo, calculator, options);
        JSONObject config = configOf(options);
        // The type is written after the widget options so it replaces any there; src is left out
        // when unset, and both scroll flags are always written.
        config.put("type", editor.getXType());
        if (editor.getSrc() != null) {
            config.put("src", editor.getSrc());
        }
        config.put("overflowx", editor.isOverflowx());
        config.put("overflowy", editor.isOverflowy());
    }
}
