package com.fr.io.exporter.poi.wrapper;

import org.apache.poi.ss.usermodel.Drawing;

/**
 * xlsx sheet画布的包装.
 */
public class XssfPatriarchWrapper implements POIPatriarchAction {

    private Drawing drawing;

    public XssfPatriarchWrapper(Drawing drawing) {
        this.drawing = drawing;
    }

    public void createPicture(POIClientAnchorAction anchor, int pictureIndex) {
        // pictureIndex is the value returned by the workbook's addPicture.
        drawing.createPicture(anchor.getAnchor(), pictureIndex);
    }
}
