package com.fr.stable;

import com.fr.stable.xml.XMLable;

/**
 * The print settings of the server: whether the print dialogs pop up, and whether flash prints
 * fit the paper.
 */
public interface PrintAttrProvider extends XMLable {

    boolean isFlashFitPaper();

    void setFlashFitPaper(boolean flashFitPaper);

    /**
     * Each popup flag covers one way of printing: flash, PDF or applet.
     */
    boolean isPopupFlashPrint();

    void setPopupFlashPrint(boolean popupFlashPrint);

    boolean isPopupPdfPrint();

    void setPopupPdfPrint(boolean popupPdfPrint);

    boolean isPopupAppletPrint();

    void setPopupAppletPrint(boolean popupAppletPrint);
}
