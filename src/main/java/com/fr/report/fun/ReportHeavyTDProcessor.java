package com.fr.report.fun;

import com.fr.base.Style;
import com.fr.report.cell.CellElement;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.output.html.chwriter.CellHtmlWriter;

/**
 * Plugin hook: writes the wrapper of cells whose content is taller than the cell.
 */
public interface ReportHeavyTDProcessor {

    /**
     * Whether the light wrapper is used for this session.
     */
    boolean shouldUseLightHeavyTD(SessionIDInfor sessionIDInfor);

    /**
     * Returns the wrapper tag around valueTag for a cell of the given height and width.
     */
    Tag createTDWrapper(Tag valueTag, Style style, CellElement cellElement, int height, int width,
                        Repository repo, CellHtmlWriter writer);
}
