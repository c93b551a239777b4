package com.fr.report.core.A.A;

import com.fr.report.report.ResultReport;

/**
 * 层式(行式引擎)计算的, 数据放在缓存中的结果报表: 与{@link A}一样, Excel导出时整本走大数据的打包导出,
 * 也不能按页分sheet导出.
 */
public interface C extends ResultReport {
}
