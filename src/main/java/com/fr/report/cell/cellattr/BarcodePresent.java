/*
 * Turns a cell's computed value into a barcode painter when barcode settings are present, and
 * saves those settings as a nested XML element. present unwraps a formula to its result and passes
 * the text form, together with the settings, to BarcodePainter. With no settings or a null value
 * it uses the inherited presentation instead. readXML, writeXML, equals and clone all act on the
 * single barcode field, so the settings alone decide this presentation's identity and saved form.
 */
package com.fr.report.cell.cellattr;

import com.fr.base.BaseFormula;
import com.fr.base.present.AbstractPresent;
import com.fr.general.ComparatorUtils;
import com.fr.report.cell.painter.BarcodePainter;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 条形码呈现方式
 */
public class BarcodePresent extends AbstractPresent {
    /**
     * Barcode settings. When null, present falls back to the parent behavior and writeXML writes
     * nothing.
     */
    private BarcodeAttr barcode;

    public BarcodePresent() {
    }

    /**
     * 构造函数
     *
     * @param barcode BarcodeAttr
     */
    public BarcodePresent(BarcodeAttr barcode) {
        this.barcode = barcode;
    }

    /**
     * 返回BarcodeAttr
     *
     * @return BarcodeAttr
     */
    public BarcodeAttr getBarcode() {
        return barcode;
    }

    /**
     * 设置BarcodeAttr
     *
     * @param barcode BarcodeAttr
     */
    public void setBarcode(BarcodeAttr barcode) {
        this.barcode = barcode;
    }


    /**
     * 根据计算结果返回呈现的对象
     *
     * @param o 计算结果
     * @param c 计算器
     * @return 呈现的对象
     */
    public Object present(Object o, Calculator c) {
        // Both checks are needed: without settings there is nothing to paint, and a null value has
        // no text to encode.
        if (barcode != null && o != null) {
            if (o instanceof BaseFormula) {
                o = ((BaseFormula) o).getResult();
            }
            // Checked again because a formula can yield a null result, which then falls through to
            // super.present.
            if (o != null) {
                return new BarcodePainter(barcode, o.toString());
            }
        }
        return super.present(o, c);

    }

    /**
     * 读取XML
     *
     * @param reader XML读取类
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // Only a BarcodeAttr child replaces the settings; other child tags are ignored and the
            // current value stays.
            if (tagName.equals("BarcodeAttr")) {
                barcode = new BarcodeAttr();
                reader.readXMLObject(barcode);
            }
        }
    }


    public void writeXML(XMLPrintWriter writer) {
        if (barcode != null)
            barcode.writeXML(writer);
    }

    public boolean equals(Object obj) {
        return (obj instanceof BarcodePresent) && ComparatorUtils.equals(barcode, ((BarcodePresent) obj).barcode);
    }

    public Object clone() throws CloneNotSupportedException {
        BarcodePresent present = (BarcodePresent) super.clone();
        // Copies the settings so that editing a clone's barcode does not change the original.
        if (this.barcode != null)
            present.barcode = (BarcodeAttr) barcode.clone();
        return present;
    }

    /**
     * 支持展开汇总内容呈现方式
     *
     * @param result         计算结果
     * @param c              计算器
     * @param referredCellCR 引用的单元格位置
     * @return 呈现的对象
     */
    public Object present(Object result, Calculator c, ColumnRow referredCellCR) {
        // The referenced cell position is not used; expanded summary content is presented exactly
        // like a plain result.
        return this.present(result, c);
    }
}
