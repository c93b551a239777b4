package com.fr.report.enhancement.engine.write.bridge;

import com.fr.form.ui.ComboBox;

/**
 * Bridge of the drop-down list; its entries are loaded by the page, with the dependence the
 * widget bridge gives.
 */
public class ComboBoxBridge extends FieldEditorBridge {

    /**
     * Adds nothing of its own; the type comes from the field editor bridge.
     */
    ComboBoxBridge(ComboBox comboBox) {
        super(comboBox);
    }
}
