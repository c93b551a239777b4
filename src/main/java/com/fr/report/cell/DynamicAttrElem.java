package com.fr.report.cell;

import com.fr.base.present.Present;

/**
 * A result cell whose present may change while it is calculated (by highlights).
 */
public interface DynamicAttrElem {

    /**
     * May differ from the template cell's present once a highlight has applied.
     */
    Present getPresent();

    void setPresent(Present present);
}
