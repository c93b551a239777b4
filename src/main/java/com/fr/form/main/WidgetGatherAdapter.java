package com.fr.form.main;

import com.fr.form.ui.Widget;

/**
 * What {@link Form#traversalWidget} does with each widget it reaches.
 */
public abstract class WidgetGatherAdapter {

    /**
     * Whether the widgets of every card of a card layout are reached, not only of the card shown.
     * The layouts of this package show all their children, so it only matters for card layouts.
     */
    public boolean dealWithAllCards() {
        // False by default, so only the card shown is reached unless a subclass overrides this.
        return false;
    }

    /**
     * Called once for each widget of the asked type.
     */
    public abstract void dealWith(Widget widget);
}
