package com.fr.base;

import com.fr.stable.PrintAttrProvider;

/**
 * The part of the server config that reports use at run time
 */
public interface ConfigProvider {

    /**
     * The server charset
     */
    String getServerCharset();

    boolean isFitPaper();

    void setFitPaper(boolean fitPaper);

    /**
     * Popup switches for the flash, applet and pdf print settings. Each has its own setter below,
     * and they do not affect each other.
     */
    boolean isPopupFlashPrintSetting();

    boolean isPopupAppletPrintSetting();

    boolean isPopupPdfPrintSetting();

    void setPopupFlashPrintSetting(boolean set);

    void setPopupAppletPrintSetting(boolean set);

    void setPopupPdfPrintSetting(boolean set);

    /**
     * Print attributes
     */
    PrintAttrProvider getPrintAttr();

    /**
     * Pairs with getPrintAttr above.
     */
    void setPrintAttr(PrintAttrProvider printAttr);

    /**
     * Log mail addresses, comma separated
     */
    void setMailAddress4log(String mailAddress4log);

    void setServerLanguage(int serverLanguage);

    /**
     * Puts a global attribute (written to the config file)
     */
    void putGlobalAttribute(Object key, Object object);

    /**
     * Global attribute
     */
    Object getGlobalAttribute(Object key);

    /**
     * Server parameters
     */
    Parameter[] getGlobal_Parameters();

    void setIncludeString(boolean isIncludeString);

    boolean isIncludeString();

    <V> void setAttribute(Key<V> key, V value);

    <V> V getAttribute(Key<V> key);
}
