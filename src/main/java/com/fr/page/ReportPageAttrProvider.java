package com.fr.page;

import com.fr.stable.ColumnRow;

/**
 * 分页时重复的标题和结尾行列.
 */
public interface ReportPageAttrProvider {

    /**
     * 没有设置任何重复行列
     */
    boolean isUnUsed();

    /**
     * In ReportPageAttr each From/To pair is a row or column index range, and -1 means that bound
     * is not set.
     */
    int getRepeatHeaderRowFrom();

    int getRepeatHeaderRowTo();

    /**
     * Footer rows repeat at the bottom of each page; the column pairs below work the same way
     * across pages.
     */
    int getRepeatFooterRowFrom();

    int getRepeatFooterRowTo();

    int getRepeatHeaderColumnFrom();

    int getRepeatHeaderColumnTo();

    int getRepeatFooterColumnFrom();

    int getRepeatFooterColumnTo();

    /**
     * 冻结到的行列, 没有冻结为null
     */
    ColumnRow getFreezeColumnRow();
}
