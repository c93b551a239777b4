package com.fr.report.cell;

import com.fr.base.present.Present;
import com.fr.form.ui.Widget;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellInsertPolicyAttr;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;

/**
 * A cell of a template: besides the common part it carries the expand attribute, the highlight
 * group, the present, the widget, the hyperlinks and the insert policy.
 */
public interface TemplateCellElement extends CellElement {

    /**
     * The interface declares no getter for the expand attribute; DefaultTemplateCellElement has
     * one.
     */
    void setCellExpandAttr(CellExpandAttr cellExpandAttr);

    HighlightGroup getHighlightGroup();

    Present getPresent();

    Widget getWidget();

    CellInsertPolicyAttr getCellInsertPolicyAttr();
}
