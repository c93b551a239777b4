package com.fr.web;

/**
 * Gives the javascript and css files a page imports.
 */
public interface ImportJsCssProvider {

    /**
     * @return the paths of the imported javascript files
     */
    String[] getJSImport();

    /**
     * @return the paths of the imported css files
     */
    String[] getCSSImport();
}
