/*
 * Highlight action that replaces a cell's value with a result derived from one stored object,
 * which may be a plain value or a formula. Both action overloads end in the three-argument one,
 * with EVAL_STRING as the default mode, and the inherited getActionResult produces the value. For
 * a BaseFormula, analyzeCorrelative records the formula text against the cell. dependence
 * delegates to the object when it is a DependenceProvider. XML holds the object in a single O
 * child tag.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.base.BaseFormula;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.EvalFormulaAction;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.report.cell.CellElement;
import com.fr.report.report.Report;
import com.fr.report.worksheet.CalculatableResWorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.DependenceProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;

public class ValueHighlightAction extends AbstractHighlightAction {
	private Object obj;

	public ValueHighlightAction(){
	}

	public ValueHighlightAction(Object obj){
		this.obj = obj;
	}

    public Object getValue() {
        return this.obj;
    }

    public void setValue(Object obj) {
        this.obj = obj;
    }

	public void action(CellElement cellElement, Calculator c) {
        action(cellElement, c, EvalFormulaAction.EVAL_STRING);
	}

    public void action(CellElement element, Calculator calculator, EvalFormulaAction evalAction) {
        // Only a null cell is ignored. A null obj is still passed on, and whatever getActionResult
        // returns for it is written.
        if (element == null) {
            return;
        }

        Object obj_result = getActionResult(element, calculator, evalAction, obj);
        element.setValue(obj_result);
    }

    // 在结果工作表中重算该单元格
    private void recalculateCertainCell(CellElement cellElement, Calculator c) {
        // Only a CalculatableResWorkSheet can recalculate a single cell. For any other report, or
        // none, this does nothing.
        Report report = (Report) c.getAttribute(Report.KEY);
        if (report instanceof CalculatableResWorkSheet) {
            ColumnRow cellKey = ColumnRow.valueOf(cellElement.getColumn(), cellElement.getRow());
            CalculatableResWorkSheet sheet = (CalculatableResWorkSheet) report;
            try {
                sheet.recalculateCertainCell(cellKey, cellElement.getShowValue(), new HashMap());
            } catch (Exception e) {
                // Checked failures from the recalculation are rethrown unchecked, so this method
                // declares no exception.
                throw new RuntimeException(e);
            }
        }
    }

	public void analyzeCorrelative(CalculatorProvider expProvider, ExTool et, ColumnRow cellKey) {
        if (obj instanceof BaseFormula) {
            // Relation creation is on only for this one statement, so the formula text is analysed
            // against cellKey, and then the flag is reset.
            et.setCreateRelation(true);
            expProvider.exStatement(cellKey, ((BaseFormula)obj).getPureContent());
            et.setCreateRelation(false);
        }
    }

	/**
	 * 读取XML
	 * @param reader reader
	 */
	public void readXML(XMLableReader reader) {
        if(reader.isChildNode() && "O".equals(reader.getTagName())){
			setValue(GeneralXMLTools.readObject(reader));
        }
	}

	/**
	 * 输出XML
	 * @param writer writer
	 */
	public void writeXML(XMLPrintWriter writer) {
        // There is no null check here, so writeObject is called even when obj is null.
        GeneralXMLTools.writeObject(writer, getValue());
	}

    public boolean equals(Object o){
        return o instanceof ValueHighlightAction && super.equals(o) && ComparatorUtils.equals(obj, ((ValueHighlightAction)o).obj);
    }

    public String[] dependence(CalculatorProvider cp){
        // Values that cannot report dependencies fall back to the superclass answer.
        if(!(this.obj instanceof DependenceProvider)){
            return super.dependence(cp);
        }
        return ((DependenceProvider)obj).dependence(cp);
    }
}
