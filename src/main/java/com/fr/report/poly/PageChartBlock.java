package com.fr.report.poly;

/**
 * The result of a chart block of a poly sheet shown as pages: the chart painter calculated for
 * the block, placed at the bounds of the block.
 */
public class PageChartBlock extends ResultChartBlock implements Cloneable {

    /**
     * No state of its own; all fields and behaviour come from ResultChartBlock.
     */
    public PageChartBlock() {
    }
}
