/*
 * Defines a plain form button that, when clicked, calls the content panel's deleteReportRow with
 * the client's location and reportIndex options. createListeners adds this click listener after
 * any inherited ones. The optional fixed cell is kept in XML only when it is set, and it takes
 * part in equals. The button is enabled on mobile.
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
 * 删除行按钮
 * 
 */
public class DeleteRowButton extends Button {

	private ColumnRow fixCell = null;

	public DeleteRowButton() {
		super();
	}

	public ColumnRow getFixCell() {
		return fixCell;
	}

	public void setFixCell(ColumnRow fixCell) {
		this.fixCell = fixCell;
	}

	/**
	 * 获取监听数组
	 * 
	 * @param repository
	 *            环境repository
	 * @return 监听数组
	 */
	public Listener[] createListeners(Repository repository) {
		// Unlike the call in AppendRowButton, no count is passed.
		return (Listener[]) ArrayUtils.addAll(super.createListeners(repository),
				new Listener[] { new Listener("click", new JavaScriptImpl(
						WebContentUtils.getContentPanel(repository)
								+ ".deleteReportRow(this.options.location, this.options.reportIndex)")) });
	}
	
	public boolean supportMobile(){
		return true;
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
			if (tagName.equals("FixCell")) {
				// Missing col or row attributes default to 0. ColumnRow.valueOf takes the column
				// first.
				setFixCell(ColumnRow.valueOf(
						reader.getAttrAsInt("col", 0), reader.getAttrAsInt(
								"row", 0)));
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
			writer.startTAG("FixCell").attr("row", fixCell.row).attr("col",
					fixCell.column).end();
		}
	}

	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof DeleteRowButton)) {
			return false;
		}
		DeleteRowButton drb = (DeleteRowButton) obj;
		// Two buttons are equal only when the inherited state and the fixed cell both match.
		return super.equals(obj)
				&& ComparatorUtils.equals(this.getFixCell(), drb.getFixCell());
	}
}
