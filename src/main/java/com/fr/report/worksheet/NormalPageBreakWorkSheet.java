package com.fr.report.worksheet;

/**
 * This class defines the normal page-break worksheet of a workbook.
 */
public class NormalPageBreakWorkSheet extends PageRWorkSheet {

}
