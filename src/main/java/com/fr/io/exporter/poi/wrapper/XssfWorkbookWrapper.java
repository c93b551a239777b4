package com.fr.io.exporter.poi.wrapper;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * 流式xlsx工作簿的包装.
 */
public class XssfWorkbookWrapper implements POIWorkbookAction {

    private SXSSFWorkbook workbook;

    /**
     * This wraps the streaming workbook, and getWorkbook returns it as the general Workbook type.
     */
    public XssfWorkbookWrapper(SXSSFWorkbook workbook) {
        this.workbook = workbook;
    }

    public Workbook getWorkbook() {
        return workbook;
    }

    public Sheet getSheet(String name) {
        return workbook.getSheet(name);
    }

    public void setSheetName(int index, String name) {
        workbook.setSheetName(index, name);
    }

    public int getNumberOfSheets() {
        return workbook.getNumberOfSheets();
    }

    public int addPicture(byte[] data, int type) {
        // type is a POI picture type, and the returned index is what createPicture expects.
        return workbook.addPicture(data, type);
    }
}
