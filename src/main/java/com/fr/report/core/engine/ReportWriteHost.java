package com.fr.report.core.engine;

/**
 * 填报的结果报表.
 */
public interface ReportWriteHost {

    /**
     * 按单元格的内容调整行高列宽
     */
    void shrinkTOFit();
}
