package com.fr.general;

/**
 * The kinds of records kept in the log: executions, exports, prints and web writes.
 */
public enum DeclareRecordType {

    /**
     * The strings, not the constant names, are what records hold. Changing a string changes how
     * stored records read.
     */
    EXECUTE_TYPE_PAGE("page"),
    EXECUTE_TYPE_FORM("form"),
    EXPORT_TYPE_EXCEL_ORIGINAL("excelO"),
    EXPORT_TYPE_EXCEL_PAGE("excelP"),
    EXPORT_TYPE_EXCEL_PAGESHEET("excelS"),
    EXPORT_TYPE_EXCEL_LARGE("excelL"),
    EXPORT_TYPE_PDF("pdf"),
    EXPORT_TYPE_WORD("word"),
    EXPORT_TYPE_IMAGE("image"),
    EXPORT_TYPE_CSV("csv"),
    EXPORT_TYPE_TEXT("text"),
    EXPORT_TYPE_SVG("svg"),
    PRINT_TYPE_FLASH("flash"),
    EXPORT_TYPE_SWF("swf"),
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
