/*
 * Highlight action that, when its condition fires, either installs a Present on a cell or writes a
 * value derived from a stored object into it. The two fields are alternatives. Wherever both are
 * checked, a non-null present wins, and obj is used only when present is null. The XML form
 * mirrors that choice with a Present child tag or an O child tag. action gives up with a logged
 * error on cells that are not DynamicAttrElem, even when only obj is set.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.base.FRContext;
import com.fr.base.present.Present;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.general.data.EvalFormulaAction;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DynamicAttrElem;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.DependenceProvider;
import com.fr.stable.FormulaProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;

/**
 * 高亮则使用present显示
 *  现在可能有四种显示obj
 *  1. 为textPresent
 *  2. ImagePresent
 *  3. HTMLPresent
 *  4. 当以上都不是时, 直接计算并显示obj
 */
public class PresentHighlightAction extends AbstractHighlightAction {
    private Present present;
    private Object obj;

    public PresentHighlightAction() {
    }

    public PresentHighlightAction(Object obj) {
        this.obj = obj;
    }

    public PresentHighlightAction(Present present) {
        this.present = present;
    }

    public Present getPresent() {
        return this.present;
    }

    /**
     * getValue
     * @return present不为空时返回其原型, 否则返回obj
     */
    public Object getValue() {
        return this.present == null ? this.obj : this.present.getPresentPrototype();
    }

    public void setValue(Object obj) {
        this.obj = obj;
    }

    public void setPresent(Present present) {
        this.present = present;
    }

    public void action(CellElement cellElement, Calculator c) {        
        // With both fields null there is nothing to apply, so the cell is left untouched.
        if (cellElement == null || (present == null && obj == null)) {
            return;
        }
        
        // This is checked before the branch, so a cell that is not a DynamicAttrElem is skipped
        // even when only obj would be written.
        if (! (cellElement instanceof DynamicAttrElem)) {
            FRContext.getLogger().error(Inter.getLocText("current_not_support"));
            return;
        }
        
        if (this.present != null) {
            ((DynamicAttrElem) cellElement).setPresent(present);
        } else {
            // Without a Present, obj is evaluated in EVAL_STRING mode through the three-argument
            // overload.
            action(cellElement, c, EvalFormulaAction.EVAL_STRING);
        }
    }

	/**
	 * 动作
	 */
	public void action(CellElement element, Calculator calculator, EvalFormulaAction evalAction) {
        // Unlike the two-argument action, this overload ignores present and does not require a
        // DynamicAttrElem. It writes the result derived from obj into the cell value.
        if (element == null) {
            return;
        }

        Object obj_result = getActionResult(element, calculator, evalAction, obj);
        element.setValue(obj_result);
	}

	public void analyzeCorrelative(CalculatorProvider expProvider, ExTool et, ColumnRow cellKey) {
        if(present != null) {
            present.analyzeCorrelative(expProvider, et, cellKey);
        }else if (obj instanceof FormulaProvider) {
            // Relation creation is switched on only around this one statement, so obj's formula
            // text is analysed against cellKey, and then the flag is reset.
            et.setCreateRelation(true);
            expProvider.exStatement(cellKey, ((FormulaProvider)obj).getPureContent());
            et.setCreateRelation(false);
        }
    }
    
    public Object clone() throws CloneNotSupportedException {
        // present is cloned separately so the copy owns its own Present. obj is not cloned here.
        PresentHighlightAction pha = (PresentHighlightAction)super.clone();
        if(this.present != null){
            pha.present = (Present)present.clone();
        }
        return pha;
    }

    /**
	 * 读取XML
	 * @param reader reader
	 */
	public void readXML(XMLableReader reader) {
        // Each recognised child tag sets its own field, so XML holding both a Present tag and an O
        // tag restores both.
        if(reader.isChildNode()){
            String tagName = reader.getTagName();
            if("Present".equals(tagName)){
                setPresent(ReportXMLUtils.readPresent(reader));
            } else if("O".equals(tagName)) {
                setValue(GeneralXMLTools.readObject(reader));
            }
        }
	}

	/**
	 * 输出XML
	 * @param writer writer
	 */
	public void writeXML(XMLPrintWriter writer) {
        // Nothing is written when both fields are null, so reading that output back leaves both
        // null.
        if(this.present == null && obj == null) {
            return;
        }

        if(null != present){
            GeneralXMLTools.writeXMLable(writer, present, "Present");
        } else {
            // On this branch present is null, so getValue returns obj.
            GeneralXMLTools.writeObject(writer, getValue());
        }
	}

    public boolean equals(Object obj) {
        // The parameter shadows the obj field, so this.obj names the field and the cast reaches
        // the other object's field.
        return obj instanceof PresentHighlightAction && super.equals(obj) && ComparatorUtils.equals(present, ((PresentHighlightAction)obj).present) && ComparatorUtils.equals(this.obj, ((PresentHighlightAction)obj).obj);
    }

    public String[] dependence(CalculatorProvider cp) {
        // Dependencies come from present when it is set, else from obj if it can report them.
        // Otherwise the superclass answers.
        if(this.present != null || this.obj instanceof DependenceProvider) {
            return this.present != null ? this.present.dependence(cp) : ((DependenceProvider) this.obj).dependence(cp);
        }

        return super.dependence(cp);
    }

    /**
     * 值的类型标记
     * @return present不为空时返回1, 否则返回0
     */
    public int getValueIndex() {
        return this.present != null ? 1 : 0;
    }
}
