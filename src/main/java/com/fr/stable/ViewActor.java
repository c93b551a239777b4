package com.fr.stable;

import com.fr.general.Inter;

/**
 * Shows the result for data analysis ("view", registered by the view module): each sheet whole,
 * as an analysis sheet whose boxes the browser filters through the commands of op fr_view.
 */
public class ViewActor extends NOPBPPageActor {

    public String description() {
        return Inter.getLocText("FR-Engine_Data_Analysis");
    }

    /**
     * "view" is the name the view module registers this actor under.
     */
    public String panelType() {
        return "view";
    }
}
