package com.fr.report.core.filter;

import com.fr.report.core.box.BoxElementBox;

/**
 * 带条件过滤的扩展块: 它的结果单元格可以自身带过滤(见AnalyCellElement.isSelfFilter),
 * 取过滤项时要记下这些单元格的值
 */
public abstract class ConditionFilterBox extends BoxElementBox {
}
