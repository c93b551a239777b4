/*
 * Result sheet for an element case placed in a form. It holds the SheetEngine that resolves cell
 * ranges on request, and outside mobile devices it hands print fitting to a registered
 * ReportFitProcessor.
 */
package com.fr.report.worksheet;

import com.fr.base.Utils;
import com.fr.data.TableDataSource;
import com.fr.form.FormElementCaseResultProvider;
import com.fr.form.FormProvider;
import com.fr.plugin.ExtraClassManager;
import com.fr.report.core.engine.SheetEngine;
import com.fr.report.fun.ReportFitProcessor;
import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.web.Device;

/**
 * 模板
 */
public class ElementCaseResultWorkSheet extends PageRWorkSheet implements FormElementCaseResultProvider {

	public static final String PAPER_WHDTH = "_paperWidth";
	public static final String PAPER_HEIGHT = "_paperHeight";
	/**
	 * Variable name evaluated in shrinkToFitPaper to learn which device made the request.
	 */
	public static final String DEVICE = "__device__";

	/**
	 * Left null by the default constructor, so resolveColumnRowRange needs it set first.
	 */
	private SheetEngine se;

	/**
	 * 默认构造函数
	 */
	public ElementCaseResultWorkSheet() {
	}

	/**
	 * 构造函数
	 * @param se 演算引擎
	 */
	public ElementCaseResultWorkSheet(SheetEngine se) {
		this.se = se;
	}

	/**
	 * 取演算引擎
	 * @return 演算引擎
	 */
	public SheetEngine getSe() {
		return se;
	}

	/**
	 * 演算引擎
	 * @param se 演算引擎
	 */
	public void setSe(SheetEngine se) {
		this.se = se;
	}

	/**
	 * 从演算引擎中获取单元格区域中单元格的值
	 * @param columnRowRange 单元格区域
	 * @return 单元格区域的值
	 */
	public Object resolveColumnRowRange(ColumnRowRange columnRowRange) {
		return se.resolveColumnRowRange(columnRowRange);
	}

	/**
	 * 自适应纸张调整
	 * @param calc 计算器
	 */
	@Override
	public void shrinkToFitPaper(Calculator calc) {
		// 移动端浏览或设备无法解析时直接返回
        try {
            // A device value that fails to evaluate, or one parsed as mobile, ends the method with
            // no fitting.
            Device device = Device.parse(Utils.objectToString(calc.eval(DEVICE)));
            if (device.isMobile()) {
                return;
            }
        } catch (UtilEvalError e) {
            return;
        }

		// The calculator must hold a FormProvider under TableDataSource.KEY, or this cast fails.
		FormProvider form = (FormProvider) calc.getAttribute(TableDataSource.KEY);
		String reportName = this.getBlock().getBlockName();
		// 打印自适应
		ReportFitProcessor processor = (ReportFitProcessor) ExtraClassManager.getInstance().getSingle("ReportFitProcessor");

		// When no processor is registered, the sheet is left as it is.
		if (processor != null) {
			processor.fitFormElementCaseResultSheet(form, this, reportName);
		}
	}

}
