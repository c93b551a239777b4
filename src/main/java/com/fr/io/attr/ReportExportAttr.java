package com.fr.io.attr;

/**
 * 模板的导出属性.
 */
public class ReportExportAttr {

    private ExcelExportAttr excelExportAttr;

    /**
     * @return 导出Excel的属性, 没有设置时为默认属性
     */
    public ExcelExportAttr getExcelExportAttr() {
        // Created on the first call, so this getter never returns null.
        if (excelExportAttr == null) {
            excelExportAttr = new ExcelExportAttr();
        }
        return excelExportAttr;
    }
}
