package com.fr.io.exporter;

/**
 * 悬浮元素在Excel中的位置: 左上角和右下角所在的列, 行和在格子中的偏移.
 * 偏移的单位由导出器决定(xlsx为EMU).
 */
public class POIPictureLocation {

    /**
     * first_* is the top-left corner and second_* the bottom-right. col and row are cell indexes,
     * and x and y are offsets inside that cell.
     */
    private int first_cell_col;
    private int first_cell_row;
    private int first_cell_x;
    private int first_cell_y;
    private int second_cell_col;
    private int second_cell_row;
    private int second_cell_x;
    private int second_cell_y;

    /**
     * Each corner's arguments come in the order column, row, x, y. Values are stored without
     * checks.
     */
    public POIPictureLocation(int first_cell_col, int first_cell_row, int first_cell_x, int first_cell_y,
                              int second_cell_col, int second_cell_row, int second_cell_x, int second_cell_y) {
        this.first_cell_col = first_cell_col;
        this.first_cell_row = first_cell_row;
        this.first_cell_x = first_cell_x;
        this.first_cell_y = first_cell_y;
        this.second_cell_col = second_cell_col;
        this.second_cell_row = second_cell_row;
        this.second_cell_x = second_cell_x;
        this.second_cell_y = second_cell_y;
    }

    public int getFirst_cell_col() {
        return first_cell_col;
    }

    public int getFirst_cell_row() {
        return first_cell_row;
    }

    public int getFirst_cell_x() {
        return first_cell_x;
    }

    public int getFirst_cell_y() {
        return first_cell_y;
    }

    public int getSecond_cell_col() {
        return second_cell_col;
    }

    public int getSecond_cell_row() {
        return second_cell_row;
    }

    public int getSecond_cell_x() {
        return second_cell_x;
    }

    public int getSecond_cell_y() {
        return second_cell_y;
    }
}
