/*
 * Highlight action that sets every row a cell covers to one fixed height. action needs the
 * ElementCase stored in the Calculator under ElementCase.KEY. Without it, an error is logged and
 * nothing changes. The height is written to XML as an FU value, and it is read back as FU for
 * newer files or as OLDPIX for older ones.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.report.cell.CellElement;
import com.fr.report.elementcase.ElementCase;
import com.fr.script.Calculator;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.OLDPIX;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 条件属性行高:基于指定行列号的单元格元素属性,用以表示某行高
 */
public class RowHeightHighlightAction extends AbstractHighlightAction{
	/**
	 * Starts at zero, which writeXML treats as nothing to store.
	 */
	private UNIT rowHeight = UNIT.ZERO;

	public RowHeightHighlightAction(){
	}

	public RowHeightHighlightAction(UNIT rowHeight){
		this.rowHeight = rowHeight;
	}

    /**
     * 获得行高
     * @return 返回行高
     * */
    public UNIT getRowHeight() {
		return rowHeight;
	}

    /**
     * 设置当前的行高
     * @param rowHeight 当前的高度
     * */
	public void setRowHeight(UNIT rowHeight) {
		this.rowHeight = rowHeight;
	}

    /**
     * 进行Action动作
     * @param ce 当前单元格元素
     * @param c 计算者.
     */
	public void action(CellElement ce, Calculator c) {
		if (ce == null || c == null) {
			return;
		}

        // Row heights belong to the element case, not the cell, so the case is fetched from the
        // calculator's attributes.
        ElementCase ec = (ElementCase) c.getAttribute(ElementCase.KEY);
        if (ec == null) {
            FRContext.getLogger().error(Inter.getLocText("NS_LayerReport_RowCol"));
            return;
        }
        
		int row = ce.getRow();
		// For example, a cell at row 4 with row span 3 gives bound 7, so rows 4, 5 and 6 all
		// receive rowHeight.
		int bound = row + ce.getRowSpan();
		for (; row < bound; row++) {
			ec.setRowHeight(row, rowHeight);
		}
	}
	
	
	/**
	 * 读取XML
	 * @param reader reader
	 */
	public void readXML(XMLableReader reader) {
        if(reader.isChildNode()
				&& "RowHeight".equals(reader.getTagName())){
        	// Newer files hold the height as a long in FU, and older ones as an int read as
        	// OLDPIX. A missing attribute gives zero in both cases.
        	if (reader.getXMLVersion().isAfterREPORT_REFECT_FOR65_4_XML_VERSION()) {
				setRowHeight(FU.getInstance(reader.getAttrAsLong("i", 0L)));
			} else {
				setRowHeight(new OLDPIX(reader.getAttrAsInt("i", 0)));
			}
        }
	}

	/**
	 * 输出XML
	 * @param writer writer
	 */
	public void writeXML(XMLPrintWriter writer) {
		// Only heights above zero are written. A zero height leaves no tag, and reading that back
		// keeps the default UNIT.ZERO.
		if(rowHeight.more_than_zero()) {
			writer.startTAG("RowHeight").attr("i",rowHeight.toFU()).end();
		}
	}
	
	public boolean equals(Object o) {
		return o instanceof RowHeightHighlightAction && super.equals(o) && ComparatorUtils.equals(rowHeight, ((RowHeightHighlightAction) o).rowHeight);
	}
}
