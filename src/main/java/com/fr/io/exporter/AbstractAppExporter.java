package com.fr.io.exporter;

/**
 * 导出器的基类: 记着导出的版本.
 */
public abstract class AbstractAppExporter<T> implements AppExporter<T> {

    private boolean excel2003 = true;

    public void setVersion(boolean excel2003) {
        this.excel2003 = excel2003;
    }

    public boolean isExcel2003() {
        return excel2003;
    }
}
