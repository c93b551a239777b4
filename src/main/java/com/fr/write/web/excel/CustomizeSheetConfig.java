package com.fr.write.web.excel;

/**
 * How one sheet of an uploaded Excel file is imported: its title line, the first data line (both
 * counted from 1, as the user sees them) and the columns (from 0) left out.
 */
public class CustomizeSheetConfig {
    private String sheetName;
    private int titleLine;
    private int dataStartLine;
    private int[] excludeCols;

    public CustomizeSheetConfig(String sheetName, String titleLine, String dataStartLine, int[] excludeCols) {
        this.sheetName = sheetName;
        this.titleLine = parseLine(titleLine);
        this.dataStartLine = parseLine(dataStartLine);
        // A null list becomes empty, so isExcluded needs no null check.
        this.excludeCols = excludeCols == null ? new int[0] : excludeCols;
    }

    /**
     * A line number, 0 when the text is no positive number.
     */
    public static int parseLine(String text) {
        if (text == null) {
            return 0;
        }
        try {
            int line = Integer.parseInt(text.trim());
            // "0", negatives and non-numbers all give 0, meaning not given. " 3 " gives 3.
            return line > 0 ? line : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getSheetName() {
        return sheetName;
    }

    /**
     * The first data line from 1; when not given, the line after the title line.
     */
    public int getDataStartLine() {
        return dataStartLine > 0 ? dataStartLine : titleLine + 1;
    }

    public boolean isExcluded(int column) {
        for (int i = 0; i < excludeCols.length; i++) {
            if (excludeCols[i] == column) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the row (from 0) is imported: the title row and the rows from the data start on.
     */
    public boolean isRowImported(int row) {
        // Rows count from 0 and lines from 1, hence the +1. With title 2 and data 4, rows 1, 3, 4
        // and on are imported, and row 2 is not.
        return row + 1 == titleLine || row + 1 >= getDataStartLine();
    }
}
