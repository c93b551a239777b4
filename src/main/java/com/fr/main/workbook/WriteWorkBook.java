package com.fr.main.workbook;

import com.fr.report.report.WriteECReport;

/**
 * A calculated book that is written (filled in).
 */
public interface WriteWorkBook extends ResultWorkBook {

    /**
     * The sheet at index, as a sheet that can be written.
     */
    WriteECReport getWriteReport(int index);
}
