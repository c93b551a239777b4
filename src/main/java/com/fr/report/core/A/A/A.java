package com.fr.report.core.A.A;

import com.fr.report.report.ResultReport;

/**
 * 层式(行式引擎)计算的结果报表: 数据一页一页地算出, 不能整个放进内存, 所以Excel导出时整本走大数据的打包导出,
 * 也不能按页分sheet导出.
 */
public interface A extends ResultReport {
}
