package com.fr.report.enhancement.engine.write.bridge;

import com.fr.form.ui.MultiFileEditor;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;

/**
 * Bridge of the file upload editor: the accepted file types, the size limit and whether only one
 * file may be given.
 */
public class FileEditorBridge extends FieldEditorBridge {
    private MultiFileEditor editor;

    FileEditorBridge(MultiFileEditor editor) {
        super(editor);
        this.editor = editor;
    }

    @Override
    public void createJSONConfig(Repository repo, Calculator calculator, JSONObject options) throws JSONException {
        super.createJSONConfig(repo, calculator, options);
        JSONObject config = configOf(options);
        // accept is left out when unset; maxSize and single are always written, with whatever
        // values the editor holds.
        if (editor.getAccept() != null) {
            config.put("accept", editor.getAccept());
        }
        config.put("maxSize", editor.getMaxSize());
        config.put("single", editor.isSingleFile());
    }
}
