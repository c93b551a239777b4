package com.fr.form.ui;

/**
 * A widget whose value is submitted with the page.
 */
public interface DataControl {

    /**
     * The value the widget starts with; null for none.
     */
    WidgetValue getWidgetValue();
}
