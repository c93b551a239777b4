package com.fr.report.web.button.form;

import com.fr.form.event.Listener;
import com.fr.js.JavaScript;

/**
 * A listener that a widget builds for itself rather than one read from the template.
 */
public class DefaultListener extends Listener {

    public DefaultListener(String eventName, JavaScript action) {
        // The event name and the action go to Listener unchanged.
        super(eventName, action);
    }
}
