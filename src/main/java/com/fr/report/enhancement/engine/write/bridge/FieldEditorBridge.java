package com.fr.report.enhancement.engine.write.bridge;

import com.fr.form.ui.FieldEditor;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;

/**
 * Bridge of the editors that fill a value in: besides the widget options it gives the rules the
 * value is checked by, both in the widget config and on their own for the verify command.
 */
public class FieldEditorBridge extends WidgetBridge {
    private FieldEditor editor;

    FieldEditorBridge(FieldEditor editor) {
        super(editor);
        this.editor = editor;
    }

    @Override
    public void createJSONConfig(Repository repo, Calculator calculator, JSONObject options) throws JSONException {
        super.createJSONConfig(repo, calculator, options);
        JSONObject config = configOf(options);
        // The type is set after the widget options, so the editor's type replaces any put there.
        config.put("type", editor.getXType());
        // The check rules go into the widget config itself here; the verify command calls the
        // method below with its own object instead.
        createJSONConfig4Verify(repo, calculator, config);
    }

    /**
     * Puts the check rules of the editor: whether the value may stay blank and the message shown
     * when it does.
     */
    public void createJSONConfig4Verify(Repository repo, Calculator calculator, JSONObject options) throws JSONException {
        // allowBlank is always written; errorMsg only when a message is set.
        options.put("allowBlank", editor.isAllowBlank());
        if (editor.getErrorMessage() != null) {
            options.put("errorMsg", editor.getErrorMessage());
        }
    }
}
