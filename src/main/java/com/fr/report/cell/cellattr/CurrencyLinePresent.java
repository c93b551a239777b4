package com.fr.report.cell.cellattr;

import com.fr.base.ResultFormula;
import com.fr.base.present.AbstractPresent;
import com.fr.report.cell.painter.CurrencyLinePainter;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.math.BigDecimal;

/**
 * 金额线呈现方式，将结果交给CurrencyLinePainter绘制
 */
public class CurrencyLinePresent extends AbstractPresent {

    private CurrencyLineAttr clAttr;

    public CurrencyLinePresent() {
    }

    public CurrencyLinePresent(CurrencyLineAttr clAttr) {
        this.clAttr = clAttr;
    }

    public CurrencyLineAttr getCurrencyLineAttr() {
        return this.clAttr;
    }

    /**
     * 根据结果返回要呈现的文本
     * 不仅仅处理Double型
     *
     * @param result  结果
     * @param cal Calculator
     */
    public Object present(Object result, Calculator cal) {
        // A formula is unwrapped first, so a Double result is written the same way.
        if (result instanceof ResultFormula) {
            result = ((ResultFormula) result).getResult();
        }
        // A Double goes through BigDecimal of its string form. For example 0.1 becomes "0.1", not
        // the long binary expansion that new BigDecimal(0.1) would give.
        if (result instanceof Double) {
            BigDecimal bigDecimal = new BigDecimal(result.toString());

            return new CurrencyLinePainter(bigDecimal.toPlainString(), clAttr);
        }
        // null becomes an empty string, so the painter always gets non-null text.
        return new CurrencyLinePainter(result == null ? "" : result.toString(), clAttr);
    }


    /**
     * 读取XML
     *
     * @param reader XML读取类
     */
    public void readXML(XMLableReader reader) {
        // Replaces clAttr on every call, whatever the current tag is.
        clAttr = new CurrencyLineAttr();
        reader.readXMLObject(clAttr);
    }


    public void writeXML(XMLPrintWriter writer) {
        if (clAttr != null) {
            clAttr.writeXML(writer);
        }
    }


    public boolean equals(Object obj) {
        return (obj instanceof CurrencyLinePresent);
    }

    public Object clone() throws CloneNotSupportedException {
        CurrencyLinePresent present = (CurrencyLinePresent) super.clone();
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
        // The referred cell position is ignored.
        return this.present(result, c);
    }
}
