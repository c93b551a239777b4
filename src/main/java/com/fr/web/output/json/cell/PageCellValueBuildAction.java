/*
 * Fills a cell's JSON object for page output: first flags from the cell's GUI attributes, then a
 * "value" or "text" entry chosen by the type of the resolved cell value. buildDataTo resolves the
 * raw value once into the realValue field. dealWithCellFormula may overwrite that field with a
 * formula's result, so the later type checks see the result. Painters return early with only their
 * own JSON rendering, images get both text and a Base64 PNG value, and numbers are marked with
 * "isnumber".
 */
package com.fr.web.output.json.cell;

import com.fr.base.Base64;
import com.fr.base.BaseFormula;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.present.Present;
import com.fr.data.DataUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.cell.DynamicAttrElem;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.stable.core.NodeVisitor;

import java.awt.Dimension;
import java.awt.Image;

public class PageCellValueBuildAction extends AbstractCellBuildAction {
	/**
	 * Resolved value of the cell being built, shared by buildDataTo and dealWithCellFormula; each
	 * call to buildDataTo overwrites it, so an instance holds the state of the last cell built.
	 */
	protected Object realValue;

	@Override
	public void buildDataTo(NodeVisitor nodeVisitor, JSONObject cellObject) throws JSONException {
		CellGUIAttr cellGUIAttr = getCellGUIAttr();
		if (cellGUIAttr.isShowAsHTML()) {
			cellObject.put("showAsHtml", true);
		}

		if (cellGUIAttr.isShowAsImage()) {
			cellObject.put("showAsImage", true);
		}

		if (cellGUIAttr.isShowAsDownload()) {
			cellObject.put("showAsDownload", true);
		}

		// 判断是否有需要单独处理的值
		realValue = DataUtils.resolveOtherValue(cell.getValue(), cellGUIAttr.isShowAsImage(), cellGUIAttr.isShowAsDownload(), cellGUIAttr.getFileName(), true);

        // 写入返回结果时转义成\\n 在这里转回来
        if (realValue instanceof String) {
            // Turns each literal backslash followed by n into a real newline, so the string a\nb
            // (five characters) becomes "a", a line break, then "b".
            realValue = ((String)realValue).replace("\\n", "\n");
        }

		// Returning here means a painter cell gets no "text" and no "isnumber" entry; the painter
		// is sized by getCellDimension.
		if (realValue instanceof Painter) { // 对painter做单独处理
			Dimension dimension = getCellDimension();
			cellObject.put("value", ((Painter)realValue).toJSONObject(nodeVisitor, getRepository(), dimension.width, dimension.height));
			return;
		}

        Present present = null;

        if (cell instanceof DynamicAttrElem) { // 获得单元格上的Present
            DynamicAttrElem dynamicAttrElem = (DynamicAttrElem) cell;
            present = dynamicAttrElem.getPresent();
        }

        // The formula is swapped for its result before text conversion, so the Image and Number
        // checks below test the result, not the formula.
        if(realValue instanceof BaseFormula) {

            // 取公式的结果值
            dealWithCellFormula(cellObject, (BaseFormula)realValue);

            if (present == null) { // 没有Present时直接将结果值转化为文本

                cellObject.put("text", Style.valueToText(realValue, cell.getStyle().getFormat()));
            } else {
               // 有Present时使用显示值转化为文本
               cellObject.put("text", Style.valueToText(cell.getShowValue(), cell.getStyle().getFormat()));
            }

        } else {
            // Non-formula values always take their text from the cell's show value, not from
            // realValue.
            cellObject.put("text", Style.valueToText(cell.getShowValue(), cell.getStyle().getFormat()));
        }

		if (realValue instanceof Image) {
			// The return skips the "isnumber" check, which an image value could not pass anyway.
			cellObject.put("value", new JSONObject().put("type", "image").put("value", Base64.encode((Image)realValue, "png")).put("imageLayout", new Integer(cell.getStyle().getImageLayout())));
			return ;		
		}

		if (realValue instanceof Number) {
			cellObject.put("isnumber", true);
		}
	}

	/**
	 * Falls back to the default attributes when the cell has none, so buildDataTo can read the
	 * flags without a null check.
	 */
	private CellGUIAttr getCellGUIAttr() {
		CellGUIAttr cellGUIAttr = cell.getCellGUIAttr();
		if (cellGUIAttr == null) {
			cellGUIAttr = CellGUIAttr.DEFAULT_CELLGUIATTR;
		}
		return cellGUIAttr;
	}

	// 处理单元格公式：取公式的结果值
	protected void dealWithCellFormula(JSONObject cellObject, BaseFormula formula) throws JSONException {
        // An override must still assign realValue, because buildDataTo reads the field after this
        // call for both the text and the type checks.
        realValue = formula.getResult();
	}
}
