package com.fr.web.output.html.chwriter;

import com.fr.report.cell.CellElement;
import com.fr.stable.ColumnRow;

/**
 * 要写成html的一个单元格: 单元格本身, 它在网页中占的位置, 以及它是否看不见(宽或高为0).
 */
public class HtmlWriteCellBox {

    /**
     * All three are set once in the constructor. The htmlID array is handed out as it was given.
     */
    private CellElement cell;
    private ColumnRow[] htmlID;
    /**
     * UneditableCellWriter treats a box with this flag as not visible.
     */
    private boolean boxUSELESS;

    public HtmlWriteCellBox(CellElement cell, ColumnRow[] htmlID, boolean boxUSELESS) {
        this.cell = cell;
        this.htmlID = htmlID;
        this.boxUSELESS = boxUSELESS;
    }

    public CellElement getCell() {
        return cell;
    }

    /**
     * 单元格在网页中的位置, 合并格有多个
     */
    public ColumnRow[] getHtmlID() {
        return htmlID;
    }

    /**
     * 看不见(宽或高为0)的单元格
     */
    public boolean isBoxUSELESS() {
        return boxUSELESS;
    }
}
