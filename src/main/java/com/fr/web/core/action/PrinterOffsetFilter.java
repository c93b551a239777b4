/*
 * Holds one printer name, kept as the label, together with its print offset, stored as a string.
 * The no-argument constructor gives offset "0" and an empty name. isLabel matches a printer by
 * exact name.
 */
package com.fr.web.core.action;

/**
 * 记录打印机名称与对应的打印偏移值
 */
public class PrinterOffsetFilter {
    private String value;
    private String label;

    public PrinterOffsetFilter() {
        this.value = "0";
        this.label = "";
    }

    /**
     * Only the offset is set here; the label stays unset until setLabel is called.
     */
    public PrinterOffsetFilter(String value) {
        this.value = value;
    }

    /**
     * @return 打印偏移值
     */
    public String getValue() {
        return value;
    }

    /**
     * @param value 打印偏移值
     */
    public void setValue(String value) {
        this.value = value;
    }


    /**
     * @return 打印机名称
     */
    public String getLabel() {
        return label;
    }

    /**
     * @param label 打印机名称
     */
    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isLabel(String printerName) {
        return label.equals(printerName);
    }
}
