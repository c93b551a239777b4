package com.fr.base.mobile;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLable;

/**
 * How an element case is shown on mobile devices.
 */
public interface ElementCaseMobileAttrProvider extends XMLable {

    MobileFitAttrState getHorziontalAttr();

    void setHorziontalAttr(MobileFitAttrState horziontalAttr);

    MobileFitAttrState getVerticalAttr();

    /**
     * Puts the settings into the config the mobile client gets.
     */
    void createJSONConfig(JSONObject jo) throws JSONException;

    /**
     * Declared here so callers can clone through the interface, since Object.clone is protected.
     */
    Object clone() throws CloneNotSupportedException;
}
