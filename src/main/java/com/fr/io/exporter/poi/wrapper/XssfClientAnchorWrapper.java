package com.fr.io.exporter.poi.wrapper;

import org.apache.poi.ss.usermodel.ClientAnchor;

/**
 * xlsx图片锚点的包装.
 */
public class XssfClientAnchorWrapper implements POIClientAnchorAction {

    private ClientAnchor anchor;

    public XssfClientAnchorWrapper(ClientAnchor anchor) {
        this.anchor = anchor;
    }

    public ClientAnchor getAnchor() {
        return anchor;
    }

    public void setAnchorType(int type) {
        // The numeric id is converted to POI's AnchorType before it is set.
        anchor.setAnchorType(ClientAnchor.AnchorType.byId(type));
    }
}
