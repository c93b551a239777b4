/*
 * Holds the results of analysing one cell: the analysed cell element, a raw list of related
 * elements, and two FT values. The constructor fills all four fields through the setters. The cell
 * element's setter is private, so it is fixed once the object is built, while the list and both FT
 * values can be replaced later. The list is kept as the same reference that was passed in.
 */
package com.fr.web.core.action;

import com.fr.report.cell.AnalyCellElement;
import com.fr.stable.FT;

import java.util.List;

/**
 * 单元格分析信息
 */
public class AnalyCellInfo {

	private AnalyCellElement cellElement;

	private List elements;

	private FT primaryFt;

	private FT secondaryFt;

	public AnalyCellInfo(AnalyCellElement cellElement, List elements,
			FT primaryFt, FT secondaryFt) {
		setCellElement(cellElement);
		setElements(elements);
		setPrimaryFt(primaryFt);
		setSecondaryFt(secondaryFt);
	}

	public AnalyCellElement getCellElement() {
		return this.cellElement;
	}

	private void setCellElement(AnalyCellElement cellElement) {
		this.cellElement = cellElement;
	}

	public void setSecondaryFt(FT secondaryFt) {
		this.secondaryFt = secondaryFt;
	}

	public FT getSecondaryFt() {
		return secondaryFt;
	}

	public void setPrimaryFt(FT primaryFt) {
		this.primaryFt = primaryFt;
	}

	public FT getPrimaryFt() {
		return primaryFt;
	}

	public void setElements(List elements) {
		this.elements = elements;
	}

	public List getElements() {
		return elements;
	}
}
