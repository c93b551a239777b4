package com.fr.io.attr;

/**
 * 导出Excel的属性: sheet的保护密码, 是否导出隐藏的行和列, 打开文件的密码.
 */
public class ExcelExportAttr {

    private String protectedWord;
    /**
     * Hidden rows and columns are left out of the export unless these are set; both start false.
     */
    private boolean exportHidedRow = false;
    private boolean exportHidedColumn = false;
    private String password;

    /**
     * @return 保护sheet的密码, 为空时不保护
     */
    public String getProtectedWord() {
        return protectedWord;
    }

    /**
     * @return 是否导出隐藏的行(高度为0的行)
     */
    public boolean isExportHidedRow() {
        return exportHidedRow;
    }

    /**
     * @return 是否导出隐藏的列(宽度为0的列)
     */
    public boolean isExportHidedColumn() {
        return exportHidedColumn;
    }

    /**
     * @return 打开导出文件的密码, 为空时不加密
     */
    public String getPassword() {
        return password;
    }
}
