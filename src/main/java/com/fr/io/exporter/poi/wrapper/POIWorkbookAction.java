package com.fr.io.exporter.poi.wrapper;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * 导出时对POI工作簿的操作, 不区分xls和xlsx.
 */
public interface POIWorkbookAction {

    /**
     * @return 包装的POI工作簿
     */
    Workbook getWorkbook();

    /**
     * @return 该名字的sheet, 没有时为null
     */
    Sheet getSheet(String name);

    /**
     * index is the zero-based sheet position, as in POI's Workbook.setSheetName.
     */
    void setSheetName(int index, String name);

    /**
     * This counts sheets of the wrapped workbook.
     */
    int getNumberOfSheets();

    /**
     * 把图片数据加入工作簿
     *
     * @param data 图片数据
     * @param type POI的图片类型, 6为PNG
     * @return 图片的序号
     */
    int addPicture(byte[] data, int type);
}
