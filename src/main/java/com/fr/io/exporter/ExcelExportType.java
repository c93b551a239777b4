package com.fr.io.exporter;

/**
 * Excel导出的方式: simple原样导出, page分页导出, sheet分页分sheet导出, ldpage大数据导出; 以及是否分页.
 */
public class ExcelExportType {

    private String exportType;
    /**
     * Independent of exportType; both are stored as given, without checks.
     */
    private boolean page;

    public ExcelExportType(String exportType, boolean page) {
        this.exportType = exportType;
        this.page = page;
    }

    /**
     * @return 导出方式, 可为null(分页导出)
     */
    public String getExportType() {
        return exportType;
    }

    /**
     * @return 是否按页导出
     */
    public boolean isPage() {
        return page;
    }
}
