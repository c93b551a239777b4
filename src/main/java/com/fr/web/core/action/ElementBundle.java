/*
 * Pairs an object, called editor in the constructor, with the cell elements it relates to, plus
 * visible and modified flags. Every field is plain mutable state behind a getter and a setter. The
 * element array reference is stored exactly as given.
 */
package com.fr.web.core.action;

import com.fr.report.cell.AnalyCellElement;

/**
 * 一个对象及其关联的单元格元素.
 */
public class ElementBundle {
	private Object object;
	private AnalyCellElement[] elements;
	/**
	 * Both flags start false, because the constructor sets only the object and the elements; they
	 * change only through their setters.
	 */
	private boolean visible = false; 
	private boolean modified = false;
	
	/**
	 * 构造函数.
	 * 
	 */
	public ElementBundle(Object editor, AnalyCellElement[] elements) {
		this.setObject(editor);
		this.setElements(elements);
	}
	
	/**
	 * 设置.
	 * 
	 */
	public void setObject(Object object) {
		this.object = object;
	}
	
	/**
	 * 返回.
	 * 
	 */
	public Object getObject() {
		return this.object;
	}
	
	/**
	 * 设置.
	 * 
	 */
	public void setElements(AnalyCellElement[] elements) {
		this.elements = elements;
	}
	
	/**
	 * 返回.
	 * 
	 */
	public AnalyCellElement[]  getElements() {
		return this.elements;
	}
	
	/**
	 * 设置.
	 * 
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	/**
	 * 返回.
	 * 
	 */
	public boolean isVisible() {
		return this.visible;
	}
	
	/**
	 * 设置.
	 * 
	 */
	public void setModified(boolean modified) {
		this.modified = modified;
	}
	
	/**
	 * 返回.
	 * 
	 */
	public boolean isModified() {
		return this.modified;
	}
}
