package com.fr.io.exporter.poi.wrapper;

import org.apache.poi.ss.usermodel.PrintSetup;

/**
 * xlsx sheet打印设置的包装.
 */
public class XssfPrintSetupWrapper1 implements POIPrintSetupAction {

    private PrintSetup printSetup;

    public XssfPrintSetupWrapper1(PrintSetup printSetup) {
        this.printSetup = printSetup;
    }

    /**
     * Every setter forwards to the POI PrintSetup without conversion, so the margins stay in
     * inches.
     */
    public void setPaperSize(short size) {
        printSetup.setPaperSize(size);
    }

    public void setLandscape(boolean landscape) {
        printSetup.setLandscape(landscape);
    }

    public void setLeftToRight(boolean leftToRight) {
        printSetup.setLeftToRight(leftToRight);
    }

    public void setHeaderMargin(double margin) {
        printSetup.setHeaderMargin(margin);
    }

    public void setFooterMargin(double margin) {
        printSetup.setFooterMargin(margin);
    }
}
