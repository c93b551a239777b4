package com.fr.write.core.cal;

import com.fr.report.cell.TemplateCellElement;
import com.fr.report.core.engine.BoxElementSource;

/**
 * A result cell of a row (or column) the user inserted in a write sheet. It has no original
 * value, as nothing was read for it from the database.
 */
public class BCE_Insert extends BCE_WRITE {

    public BCE_Insert(Object value) {
        // No rows are given, as the cell was read from none.
        super(value, null);
        setOriValue(null);
        setNewInsert(true);
    }

    /**
     * Placed under its source, the cell takes the editor, display and hyperlinks of its template
     * cell, as the expanded cells of that template cell have them.
     */
    public void setBeFrom(BoxElementSource beFrom) {
        // The source is set first, even when null.
        super.setBeFrom(beFrom);
        TemplateCellElement tce = beFrom == null ? null : beFrom.get_ce_from();
        // Without a template cell (no source, or a source without one), the cell keeps the editor
        // and attributes it already has.
        if (tce != null) {
            setWidget(tce.getWidget());
            setCellGUIAttr(tce.getCellGUIAttr());
            setCellPageAttr(tce.getCellPageAttr());
            setNameHyperlinkGroup(tce.getNameHyperlinkGroup());
        }
    }
}
