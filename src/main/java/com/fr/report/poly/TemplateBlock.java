package com.fr.report.poly;

import com.fr.report.block.Block;
import com.fr.report.core.block.BlockSequenceExecutor;
import com.fr.report.core.sheet.SheetExecutor;
import com.fr.report.report.TemplateReport;

import java.util.Map;

/**
 * A block of a poly sheet template: it makes the executor that calculates it.
 */
public interface TemplateBlock extends Block {

    /**
     * The executor of the block.
     *
     * @param report     the poly sheet the block is in
     * @param parameters the parameters of the execution
     * @param engine     the executor of all the blocks of the sheet, which runs referred blocks first
     * @return the executor
     */
    SheetExecutor createExecutor(TemplateReport report, Map parameters, BlockSequenceExecutor engine);
}
