package com.fr.form.ui;

import java.io.Serializable;

/**
 * A widget stored on the server under a name, to be used by many templates.
 */
public class WidgetConfig implements Serializable {

    private Widget widget;

    public WidgetConfig(Widget widget) {
        this.widget = widget;
    }

    /**
     * A new widget with the stored settings, so a caller may change it freely.
     */
    public Widget toWidget() {
        try {
            // If cloning fails, the stored widget itself is returned, and changes by the caller
            // would then reach the stored config.
            return (Widget) widget.clone();
        } catch (CloneNotSupportedException e) {
            return widget;
        }
    }
}
