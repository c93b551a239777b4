package com.fr.report.enhancement.engine.write.bridge;

import com.fr.form.ui.RegexFieldEditor;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;

/**
 * Bridge of the text editors, whose value is also checked against a regular expression.
 */
public class TextEditorBridge extends FieldEditorBridge {
    private RegexFieldEditor editor;

    TextEditorBridge(RegexFieldEditor editor) {
        super(editor);
        this.editor = editor;
    }

    /**
     * Only the verify part is overridden, so the regex rules reach both the widget config and the
     * verify command's object.
     */
    @Override
    public void createJSONConfig4Verify(Repository repo, Calculator calculator, JSONObject options) throws JSONException {
        super.createJSONConfig4Verify(repo, calculator, options);
        // Each key is left out when unset rather than written as null.
        if (editor.getRegex() != null) {
            options.put("regex", editor.getRegex());
        }
        if (editor.getRegErrorMessage() != null) {
            options.put("regErrorText", editor.getRegErrorMessage());
        }
    }
}
