package com.fr.io.importer;

/**
 * 把Excel导入填报报表时, 数据与报表对不上的错误; 消息给用户看.
 */
public class WriteExcelImportException extends Exception {

    /**
     * Checked, so callers must handle a mismatch or declare it.
     */
    public WriteExcelImportException(String message) {
        super(message);
    }
}
