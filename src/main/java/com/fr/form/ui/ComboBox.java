package com.fr.form.ui;

/**
 * A drop-down list of the dictionary entries.
 */
public class ComboBox extends DictionaryEditor {

    /**
     * Only the client type differs. Dictionary handling comes from DictionaryEditor.
     */
    public String getXType() {
        return "combo";
    }
}
