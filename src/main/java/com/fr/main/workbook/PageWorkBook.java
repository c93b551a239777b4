package com.fr.main.workbook;

/**
 * A calculated book shown page by page.
 */
public interface PageWorkBook extends ResultWorkBook {
}
