package com.fr.general;

/**
 * The kinds of records kept in the log: executions, exports, prints and web writes.
 */
public enum DeclareRecordType {

    EXECUTE_TYPE_PAGE("page"),
    EXECUTE_TYPE_FORM("form"),
    EXPORT_TYPE_EXCEL_ORIGINAL("excelO"),
    EXPORT_TYPE_EXCEL_PAGE("excelP"),
    EXPORT_TYPE_EXCEL_PAGESHEET("excelS"),
    EXPORT_TYPE_EXCEL_LARGE("excelL"),
    PRINT_TYPE_FLASH("flash"),
    WEB_WRITE_TYPE_PAGE("webWritePage");

    private final String typeString;

    DeclareRecordType(String typeString) {
        this.typeString = typeString;
    }

    /**
     * The short name of the kind, as written in the records.
     */
    public String getTypeString() {
        return typeString;
    }
}
