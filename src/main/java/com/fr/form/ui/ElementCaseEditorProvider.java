package com.fr.form.ui;

import com.fr.form.FormElementCaseProvider;

/**
 * A form widget holding an element case.
 */
public interface ElementCaseEditorProvider {

    /**
     * The name by which the web client loads the case's pages.
     */
    String getWidgetName();

    FormElementCaseProvider getElementCase();
}
