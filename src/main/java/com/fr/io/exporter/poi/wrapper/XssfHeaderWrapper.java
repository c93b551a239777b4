package com.fr.io.exporter.poi.wrapper;

import org.apache.poi.ss.usermodel.Header;

/**
 * xlsx页眉的包装.
 */
public class XssfHeaderWrapper implements POIHeaderFooterAction {

    private Header header;

    public XssfHeaderWrapper(Header header) {
        this.header = header;
    }

    /**
     * Each setter writes straight to the POI header, and nothing is buffered.
     */
    public void setLeft(String text) {
        header.setLeft(text);
    }

    public void setCenter(String text) {
        header.setCenter(text);
    }

    public void setRight(String text) {
        header.setRight(text);
    }
}
