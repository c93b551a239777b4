package com.fr.report.enhancement.engine.write.bridge;

import com.fr.form.ui.TreeEditor;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;

/**
 * Bridge of the tree editor: the separator of the node paths its values are made of.
 */
public class TreeEditorBridge extends FieldEditorBridge {

    TreeEditorBridge(TreeEditor editor) {
        super(editor);
    }

    @Override
    public void createJSONConfig(Repository repo, Calculator calculator, JSONObject options) throws JSONException {
        super.createJSONConfig(repo, calculator, options);
        // Taken from the class constant, so every tree editor sends the same delimiter.
        configOf(options).put("delimiter", TreeEditor.SEPARATOR);
    }
}
