package com.fr.page;

import java.util.List;

/**
 * 页眉页脚, 分为左中右三部分, 每部分是HFElement的列表.
 */
public interface ReportHFProvider {

    /**
     * Each list holds the elements of one part, in order.
     */
    List getLeftList();

    List getCenterList();

    List getRightList();
}
