package com.fr.form;

import com.fr.form.ui.ElementCaseEditorProvider;
import com.fr.form.ui.Widget;

/**
 * A form as its element cases and widgets are looked up.
 */
public interface FormProvider {

    /**
     * The widgets holding element cases, in layout order.
     */
    ElementCaseEditorProvider[] getElementCases();

    /**
     * The widget with the name, whatever its case; null when there is none.
     */
    Widget getWidgetByName(String name);
}
