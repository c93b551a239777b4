package com.fr.report.cell;

import com.fr.form.ui.Widget;

/**
 * A cell carrying a widget.
 */
public interface WidgetAttrElem {

    /**
     * The widget of the cell; result cells take it from their template cell.
     */
    Widget getWidget();

    void setWidget(Widget widget);
}
