/*
 * An abstract box element that sits in a parent BoxElementBox and yields a counted, iterable set
 * of results. Its analysis and sort types come from that parent. It writes to XML only the column
 * and row of its left and up neighbours, and it reads nothing back.
 */
package com.fr.report.core.box;

import com.fr.report.cell.AnalyCellElement;
import com.fr.report.core.engine.NeighbourElement;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;

public abstract class BoxElement implements NeighbourElement, XMLable, Cloneable {

	/**
	 * 箱子元素在箱型表矩阵位置
	 */
	public abstract int getBEIndex();

	/**
	 * 获得父容器
	 */
	public abstract BoxElementBox getBEB();

	/**
	 * 获得元素产生的结果数量
	 */
	public abstract int getResultBoxSize();

	/**
	 * 得到结果集合
	 */
	public abstract Iterator getResultBoxIterator();

	/**
	 * The type is never stored on the element. Each call asks the parent again, so getBEB() must
	 * return a box before this is called.
	 */
	public int getAnalysisType() {
		return getBEB().getAnalysisType();
	}

	public int getSortType() {
		return getBEB().getSortType();
	}

	public void readXML(XMLableReader reader) {
	}

	public void writeXML(XMLPrintWriter writer) {
		// Each neighbour is cast to AnalyCellElement so its column and row can be written. A side
		// with no neighbour is left out of the XML, not written empty.
		AnalyCellElement left = (AnalyCellElement) getLeftNE();
		if (left != null) {
			writer.startTAG("LN")
					.attr("col", left.getColumn())
					.attr("row", left.getRow())
			.end();
		}
		AnalyCellElement upn = (AnalyCellElement) getUpNE();
		if (upn != null) {
			writer.startTAG("UN")
					.attr("col", upn.getColumn())
					.attr("row", upn.getRow())
			.end();
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

}
