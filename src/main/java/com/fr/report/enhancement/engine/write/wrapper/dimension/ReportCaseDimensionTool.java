package com.fr.report.enhancement.engine.write.wrapper.dimension;

import com.fr.stable.ColumnRow;
import com.fr.stable.collections.array.IntArray;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.web.Repository;
import com.fr.write.cal.WB;

/**
 * The column widths and row heights of a write result sheet, and their pixel positions at the
 * resolution of the repository the page was opened with. The sizes are read once: a new tool is
 * made after the sheet changes.
 */
public class ReportCaseDimensionTool {
    /**
     * Used when there is no repository or it reports no positive resolution.
     */
    private static final int DEFAULT_RESOLUTION = 96;

    private FU[] columnWidths;
    private FU[] rowHeights;
    /**
     * columnPositions[i] is the pixel x where column i starts; the last entry is the sheet width.
     */
    private int[] columnPositions;
    private int[] rowPositions;

    public ReportCaseDimensionTool(WB report, Repository repository) {
        int resolution = repository == null || repository.getResolution() <= 0 ? DEFAULT_RESOLUTION : repository.getResolution();
        int columnCount = report.getColumnCount();
        int rowCount = report.getRowCount();
        columnWidths = new FU[columnCount];
        for (int i = 0; i < columnCount; i++) {
            // A missing size becomes UNIT.ZERO, so the sums below never meet null.
            columnWidths[i] = sizeOf(report.getColumnWidth(i));
        }
        rowHeights = new FU[rowCount];
        for (int i = 0; i < rowCount; i++) {
            rowHeights[i] = sizeOf(report.getRowHeight(i));
        }
        columnPositions = positionsOf(columnWidths, resolution);
        rowPositions = positionsOf(rowHeights, resolution);
    }

    private static FU sizeOf(FU size) {
        return size == null ? UNIT.ZERO : size;
    }

    /**
     * The pixel start of every index, from the summed lengths, so rounding does not add up.
     */
    private static int[] positionsOf(FU[] sizes, int resolution) {
        // Has one more entry than sizes, and positions[0] stays 0. E.g. three columns of 50 px
        // give {0, 50, 100, 150}.
        int[] positions = new int[sizes.length + 1];
        // Each position is converted from the summed length, so its rounding error stays that of
        // one conversion. Adding separately converted sizes would let the errors pile up along the
        // sheet.
        long sum = 0;
        for (int i = 0; i < sizes.length; i++) {
            sum += sizes[i].toFU();
            positions[i + 1] = FU.toPixI(sum, resolution);
        }
        return positions;
    }

    public int getColumnCount() {
        return columnWidths.length;
    }

    public int getRowCount() {
        return rowHeights.length;
    }

    /**
     * The width of the column; zero outside the sheet.
     */
    public UNIT getColumnFUWidth(int column) {
        return column < 0 || column >= columnWidths.length ? UNIT.ZERO : columnWidths[column];
    }

    /**
     * The height of the row; zero outside the sheet.
     */
    public UNIT getRowFUHeight(int row) {
        return row < 0 || row >= rowHeights.length ? UNIT.ZERO : rowHeights[row];
    }

    public int getReportPixelWidth() {
        // For a sheet with no columns the only entry is 0.
        return columnPositions[columnPositions.length - 1];
    }

    public int getReportPixelHeight() {
        return rowPositions[rowPositions.length - 1];
    }

    /**
     * The pixel x and y where the column and row start, as {x, y}. Indexes past the sheet give
     * its right or bottom edge.
     */
    public int[] getPixelPositionByColumnRow(int column, int row) {
        return new int[]{positionOf(columnPositions, column), positionOf(rowPositions, row)};
    }

    public int[] getPixelPositionByColumnRow(ColumnRow columnRow) {
        return getPixelPositionByColumnRow(columnRow.getColumn(), columnRow.getRow());
    }

    /**
     * Index 0 and below give 0, and indexes past the end give the edge; e.g. column 7 of three 50
     * px columns gives 150.
     */
    private static int positionOf(int[] positions, int index) {
        if (index <= 0) {
            return 0;
        }
        return positions[Math.min(index, positions.length - 1)];
    }

    /**
     * The columns that overlap the pixels [left, left + width), in order.
     */
    public IntArray getColumnsWithinPixels(int left, int width) {
        return indexesWithin(columnPositions, left, width);
    }

    /**
     * The rows that overlap the pixels [top, top + height), in order.
     */
    public IntArray getRowsWithinPixels(int top, int height) {
        return indexesWithin(rowPositions, top, height);
    }

    private static IntArray indexesWithin(int[] positions, int start, int length) {
        IntArray result = new IntArray();
        int count = positions.length - 1;
        // An empty range, or a sheet without indexes, gives an empty array.
        if (length <= 0 || count <= 0) {
            return result;
        }
        int end = start + length;
        // the first index that ends after start
        int low = 0;
        int high = count;
        while (low < high) {
            int mid = (low + high) >>> 1;
            if (positions[mid + 1] <= start) {
                low = mid + 1;
            } else {
                high = mid;
            }
        }
        // Zero-size indexes strictly inside the range are included; one lying exactly at start is
        // not.
        for (int i = low; i < count && positions[i] < end; i++) {
            result.add(i);
        }
        return result;
    }
}
