package com.fr.report.cell;

import com.fr.base.present.Present;
import com.fr.form.ui.Widget;
import com.fr.stable.Constants;

/**
 * Base of the write cells: present, present value, widget, hyperlinks and original value.
 */
public abstract class AbstractWriteCellElement extends AbstractCellElement implements WriteCellElement {

    /**
     * INIT_NULL means no original value has been recorded yet, which differs from a recorded null;
     * resetOriValue brings it back.
     */
    private Object oriValue = Constants.INIT_NULL;
    private Present present;
    private Object presentValue;
    private Widget widget;
    private boolean del;
    private boolean colDel;
    private boolean newInsert;

    protected AbstractWriteCellElement() {
    }

    protected AbstractWriteCellElement(int column, int row, Object value) {
        super(column, row, 1, 1, value);
    }

    public Object getOriValue() {
        return oriValue;
    }

    public void setOriValue(Object oriValue) {
        this.oriValue = oriValue;
    }

    public Present getPresent() {
        return present;
    }

    public void setPresent(Present present) {
        this.present = present;
    }

    public Object getPresentValue() {
        return presentValue;
    }

    public void setPresentValue(Object presentValue) {
        this.presentValue = presentValue;
    }

    public Object getShowValue() {
        // The present value is shown only when a present is set and the present value is not null;
        // otherwise the raw value is shown.
        return present == null || presentValue == null ? getValue() : presentValue;
    }

    public void resetOriValue() {
        this.oriValue = Constants.INIT_NULL;
    }

    public boolean isNewInsert() {
        return newInsert;
    }

    public void setNewInsert(boolean newInsert) {
        this.newInsert = newInsert;
    }

    public boolean isDel() {
        return del;
    }

    public void setDel(boolean del) {
        this.del = del;
    }

    /**
     * Deleted with its column, not its row.
     */
    public boolean isColDel() {
        return colDel;
    }

    public void setColDel(boolean colDel) {
        this.colDel = colDel;
    }

    /**
     * A deleted cell is no longer in its sheet.
     */
    public boolean isExist() {
        // A cell marked deleted, whether by row or by column, no longer exists.
        return !del;
    }

    public Widget getWidget() {
        return widget;
    }

    public void setWidget(Widget widget) {
        this.widget = widget;
    }

    public Object clone() throws CloneNotSupportedException {
        // Only the present is copied. The widget and present value are shared with the copy, and
        // the flags and original value are carried over as they are.
        AbstractWriteCellElement cloned = (AbstractWriteCellElement) super.clone();
        if (present != null) {
            cloned.present = (Present) present.clone();
        }
        return cloned;
    }
}
