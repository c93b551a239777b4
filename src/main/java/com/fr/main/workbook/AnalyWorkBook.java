package com.fr.main.workbook;

/**
 * A calculated book shown for analysis.
 */
public interface AnalyWorkBook extends ResultWorkBook {
}
