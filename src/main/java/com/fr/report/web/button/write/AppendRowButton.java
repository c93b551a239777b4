/*
 * Defines a plain form button that, when clicked, calls the content panel's appendReportRow with
 * the client's location and reportIndex options and the configured count. createListeners adds
 * that click listener after any inherited ones. The optional fixed cell and the count are kept in
 * XML: count is omitted at its default 1 and fixCell is omitted when null. Both take part in
 * equals.
 */
package com.fr.report.web.button.write;

import com.fr.form.event.Listener;
import com.fr.form.ui.Button;
import com.fr.form.ui.WebContentUtils;
import com.fr.general.ComparatorUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 新增行按钮
 * 
 */
public class AppendRowButton extends Button {
	private ColumnRow fixCell = null;
	private int count = 1;

	public AppendRowButton() {
		super();
	}

	public ColumnRow getFixCell() {
		return fixCell;
	}

	public void setFixCell(ColumnRow fixCell) {
		this.fixCell = fixCell;
	}

	public int getCount() {
		return this.count;
	}

	public boolean supportMobile(){
		return true;
	}
	
	public void setCount(int count){
		this.count = count;
	}

	/**
	 * 获取监听数组
	 * 
	 * @param repository
	 *            环境repository
	 * @return 监听数组
	 */
	public Listener[] createListeners(Repository repository) {
		// The count is inlined into the script, so a count of 2 produces
		// appendReportRow(this.options.location, this.options.reportIndex,2).
		return (Listener[]) (Listener[]) ArrayUtils.addAll(super
				.createListeners(repository), new Listener[] { new Listener(
				"click",
				new JavaScriptImpl(WebContentUtils
						.getContentPanel(repository)
						+ ".appendReportRow(this.options.location, this.options.reportIndex,"
						+ this.count + ")")) });
	}

	/**
	 * 读取XML
	 * 
	 * @param reader
	 *            xmlable读
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			String tagValue = null;
			if (tagName.equals("FixCell")) {
				// Missing col or row attributes default to 0, so a bare FixCell tag gives the cell
				// at column 0, row 0.
				setFixCell(ColumnRow.valueOf(
						reader.getAttrAsInt("col", 0), reader.getAttrAsInt(
								"row", 0)));
			} else if (tagName.equals("count")) {
				tagValue = reader.getElementValue();
				if(tagValue != null){
					// The tag name is the lowercase count here. Integer.parseInt throws for
					// non-numeric text.
					this.setCount(Integer.parseInt(tagValue));
				}
			}
		}
	}

	/**
	 * 输出XML
	 * 
	 * @param writer
	 *            xml写流
	 */
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		if (fixCell != null) {
			// The attributes are written row first, but readXML reads them by name, so their order
			// does not matter.
			writer.startTAG("FixCell").attr("row", fixCell.row).attr("col",
					fixCell.column).end();
		}
		if(count != 1){
			writer.startTAG("count").textNode(String.valueOf(this.count)).end();
		}
	}

	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof AppendRowButton)) {
			return false;
		}
		AppendRowButton arb = (AppendRowButton) obj;
		return super.equals(obj)
				&& ComparatorUtils.equals(this.getFixCell(), arb.getFixCell())
				&& this.getCount() == arb.getCount();
	}
}
