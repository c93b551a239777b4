package com.fr.form.ui;

import com.fr.form.event.Listener;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A button of a report tool bar. Subclasses give the script run on click and, if they need one,
 * on creation.
 */
public class ToolBarButton extends Button {

    public ToolBarButton() {
    }

    public ToolBarButton(String text, String iconName) {
        super(text, iconName);
    }

    public String getXType() {
        return "tbbutton";
    }

    /**
     * The script run on click; null for none.
     */
    protected JavaScriptImpl clickAction(Repository repository) {
        return null;
    }

    /**
     * The script run once the button is built on the page; empty by default.
     */
    protected JavaScriptImpl initAction(Repository repository) {
        // Empty content means createListeners adds no "afterinit" listener unless a subclass
        // overrides this.
        return new JavaScriptImpl("");
    }

    /**
     * The template listeners, then the init listener and the click listener when they have code.
     */
    public Listener[] createListeners(Repository repository) {
        // The order is fixed: template listeners first, then "afterinit", then "click". A null
        // action or an empty script adds no listener.
        List<Listener> list = new ArrayList<Listener>(Arrays.asList(super.createListeners(repository)));
        JavaScriptImpl init = initAction(repository);
        if (init != null && StringUtils.isNotEmpty(init.getContent())) {
            list.add(new Listener("afterinit", init));
        }
        JavaScriptImpl click = clickAction(repository);
        if (click != null && StringUtils.isNotEmpty(click.getContent())) {
            list.add(new Listener("click", click));
        }
        return list.toArray(new Listener[list.size()]);
    }
}
