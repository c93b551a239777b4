package com.fr.base;

import com.fr.stable.PrintAttrProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * The print settings of the server: whether the flash, pdf and applet prints first show their
 * setting dialog, and whether the flash print fits the paper.
 */
public class PrintAttr implements PrintAttrProvider, Serializable, Cloneable {

    /**
     * These defaults must match those in readXML, so that a file lacking an attribute reads like a
     * new PrintAttr.
     */
    private boolean flashFitPaper = false;
    private boolean popupFlashPrint = true;
    private boolean popupPdfPrint = true;
    private boolean popupAppletPrint = true;

    public boolean isFlashFitPaper() {
        return flashFitPaper;
    }

    public void setFlashFitPaper(boolean flashFitPaper) {
        this.flashFitPaper = flashFitPaper;
    }

    public boolean isPopupFlashPrint() {
        return popupFlashPrint;
    }

    public void setPopupFlashPrint(boolean popupFlashPrint) {
        this.popupFlashPrint = popupFlashPrint;
    }

    public boolean isPopupPdfPrint() {
        return popupPdfPrint;
    }

    public void setPopupPdfPrint(boolean popupPdfPrint) {
        this.popupPdfPrint = popupPdfPrint;
    }

    public boolean isPopupAppletPrint() {
        return popupAppletPrint;
    }

    public void setPopupAppletPrint(boolean popupAppletPrint) {
        this.popupAppletPrint = popupAppletPrint;
    }

    public void readXML(XMLableReader reader) {
        // Only the PrintAttr child is read, and all four values are set from it at once.
        if (reader.isChildNode() && "PrintAttr".equals(reader.getTagName())) {
            flashFitPaper = reader.getAttrAsBoolean("flashFitPaper", false);
            popupFlashPrint = reader.getAttrAsBoolean("popupFlashPrint", true);
            popupPdfPrint = reader.getAttrAsBoolean("popupPdfPrint", true);
            popupAppletPrint = reader.getAttrAsBoolean("popupAppletPrint", true);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("PrintAttr")
                .attr("flashFitPaper", flashFitPaper)
                .attr("popupFlashPrint", popupFlashPrint)
                .attr("popupPdfPrint", popupPdfPrint)
                .attr("popupAppletPrint", popupAppletPrint)
                .end();
    }

    /**
     * A shallow copy is enough: every field is a primitive, so the clone is independent.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
