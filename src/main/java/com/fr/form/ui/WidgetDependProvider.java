package com.fr.form.ui;

import java.util.Map;

/**
 * A widget whose content depends on other widgets or cells.
 */
public interface WidgetDependProvider {

    /**
     * Name of the parameter the widget reads, mapped to the widget or cell that gives it; null
     * for none.
     */
    Map getDependenceMap();
}
