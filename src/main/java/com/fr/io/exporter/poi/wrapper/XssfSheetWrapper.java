package com.fr.io.exporter.poi.wrapper;

import org.apache.poi.ss.usermodel.Sheet;

/**
 * xlsx sheet的包装.
 */
public class XssfSheetWrapper implements POISheetAction {

    private Sheet sheet;

    public XssfSheetWrapper(Sheet sheet) {
        this.sheet = sheet;
    }

    public void setVerticallyCenter(boolean value) {
        sheet.setVerticallyCenter(value);
    }

    public void setMargin(short margin, double size) {
        // margin is the side code (0 left, 1 right, 2 top, 3 bottom), and size is in inches.
        sheet.setMargin(margin, size);
    }

    public void setRowBreak(int row) {
        // The break comes after this zero-based row.
        sheet.setRowBreak(row);
    }

    public void setColumnBreak(int column) {
        sheet.setColumnBreak(column);
    }
}
