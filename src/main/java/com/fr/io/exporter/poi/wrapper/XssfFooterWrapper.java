package com.fr.io.exporter.poi.wrapper;

import org.apache.poi.ss.usermodel.Footer;

/**
 * xlsx页脚的包装.
 */
public class XssfFooterWrapper implements POIHeaderFooterAction {

    private Footer footer;

    public XssfFooterWrapper(Footer footer) {
        this.footer = footer;
    }

    /**
     * Each setter writes straight to the POI footer, and nothing is buffered.
     */
    public void setLeft(String text) {
        footer.setLeft(text);
    }

    public void setCenter(String text) {
        footer.setCenter(text);
    }

    public void setRight(String text) {
        footer.setRight(text);
    }
}
