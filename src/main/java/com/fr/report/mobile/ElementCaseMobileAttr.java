/*
 * Holds the mobile display settings of an element case: the horizontal and vertical fit states,
 * plus the zoom, refresh and isUseHTML flags. The same five values are written to a JSON config
 * and to and from XML attributes. When an attribute is absent, readXML uses
 * MobileFitAttrState.DEFAULT for the fit states, true for zoom and false for the other two flags,
 * matching the field initializers.
 */
package com.fr.report.mobile;

import com.fr.base.mobile.ElementCaseMobileAttrProvider;
import com.fr.base.mobile.MobileFitAttrState;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class ElementCaseMobileAttr implements ElementCaseMobileAttrProvider {
    public static final String XML_TAG = "ElementCaseMobileAttr";
    private MobileFitAttrState verticalAttr;
    private MobileFitAttrState horziontalAttr;
    private boolean zoom = true;
    private boolean refresh=false;
    private boolean isUseHTML=false;

    /**
     * Uses HORIZONTAL for both axes. readXML, by contrast, uses DEFAULT when a fit attribute is
     * missing.
     */
    public ElementCaseMobileAttr() {
        this(MobileFitAttrState.HORIZONTAL, MobileFitAttrState.HORIZONTAL);
    }

    /**
     * Integer states are converted through MobileFitAttrState.parse, the same conversion readXML
     * applies to the attributes it reads.
     */
    public ElementCaseMobileAttr(int horziontal, int vertical) {
        this.horziontalAttr = MobileFitAttrState.parse(horziontal);
        this.verticalAttr = MobileFitAttrState.parse(vertical);
    }

    public ElementCaseMobileAttr(MobileFitAttrState horziontal, MobileFitAttrState vertical) {
        this.horziontalAttr = horziontal;
        this.verticalAttr = vertical;
    }

    @Override
    public MobileFitAttrState getVerticalAttr() {
        return verticalAttr;
    }

    public void setVerticalAttr(MobileFitAttrState verticalAttr) {
        this.verticalAttr = verticalAttr;
    }

    @Override
    public void setHorziontalAttr(MobileFitAttrState horziontalAttr) {
        this.horziontalAttr = horziontalAttr;
    }

    @Override
    public MobileFitAttrState getHorziontalAttr() {
        return horziontalAttr;
    }


    public boolean isZoom() {
        return zoom;
    }

    public void setZoom(boolean zoom) {
        this.zoom = zoom;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    public boolean isUseHTML() {
        return isUseHTML;
    }

    public void setUseHTML(boolean useHTML) {
        isUseHTML = useHTML;
    }

    @Override
    public void createJSONConfig(JSONObject jo) throws JSONException {
        // Fit states are sent as their integer states under horFit and verFit. The setters accept
        // null, and a null state here throws NullPointerException.
        jo.put("horFit", horziontalAttr.getState());
        jo.put("verFit", verticalAttr.getState());
        jo.put("zoom",zoom);
        jo.put("refresh",refresh);
        jo.put("isUseHTML",isUseHTML);
    }

    @Override
    public void readXML(XMLableReader reader) {
        int defauleValue = MobileFitAttrState.DEFAULT.getState();
        int horizontal = reader.getAttrAsInt("horizontal", defauleValue);
        int vertical = reader.getAttrAsInt("vertical", defauleValue);
        this.zoom = reader.getAttrAsBoolean("zoom",true);
        this.refresh = reader.getAttrAsBoolean("refresh",false);
        this.isUseHTML = reader.getAttrAsBoolean("isUseHTML",false);
        this.horziontalAttr = MobileFitAttrState.parse(horizontal);
        this.verticalAttr = MobileFitAttrState.parse(vertical);
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        // The element is written under the tag ElementCaseMobileAttrProvider, not XML_TAG.
        // EngineModule registers this class under that same name.
        writer.startTAG("ElementCaseMobileAttrProvider")
                .attr("horizontal", horziontalAttr.getState())
                .attr("vertical", verticalAttr.getState())
                .attr("zoom",zoom)
                .attr("refresh",refresh)
                .attr("isUseHTML",isUseHTML)
                .end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow field copy, so the clone shares the same MobileFitAttrState
        // references.
        return super.clone();
    }

}
