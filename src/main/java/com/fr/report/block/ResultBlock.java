package com.fr.report.block;

import com.fr.report.core.block.PolyResultWorkSheet;
import com.fr.report.report.Report;
import com.fr.stable.unit.UNIT;

import java.util.ArrayList;

/**
 * A calculated block of a poly sheet.
 */
public interface ResultBlock extends Block {

    /**
     * The report holding the calculated content of the block.
     */
    Report getReport();

    void setReport(Report report);

    /**
     * The width the content really takes.
     */
    UNIT getEffectiveWidth();

    /**
     * The height the content really takes.
     */
    UNIT getEffectiveHeight();

    /**
     * Puts the content of the block into the sheet gathering all the blocks, whose grid lines are
     * at the given offsets.
     */
    void addElemToSheet(ArrayList<UNIT> yList, ArrayList<UNIT> xList, PolyResultWorkSheet sheet);
}
