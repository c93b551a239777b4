package com.fr.report.core.engine;

import com.fr.general.data.DataModel;

/**
 * 数据集函数取哪些行.
 */
public interface RowSource {

    /**
     * Row indexes of rs that a dataset function reads.
     */
    int[] getRows(DataModel rs);
}
