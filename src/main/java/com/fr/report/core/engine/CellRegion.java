package com.fr.report.core.engine;

import java.util.List;

/**
 * 格子区域, 四边都包含在内.
 */
public class CellRegion {

    public int left;
    public int top;
    public int right;
    public int bottom;

    public CellRegion(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * 空区域
     */
    public static CellRegion getInstance() {
        // Empty region: left > right, so a union with it yields the other regions' bounds, and
        // width and height are 0.
        return new CellRegion(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    public boolean isEmpty() {
        return left > right || top > bottom;
    }

    /**
     * 本区域与一组区域合起来的最小区域
     */
    public CellRegion union(List regions) {
        // Works on a copy, so this region is left unchanged. An empty list returns a copy of this
        // region.
        CellRegion result = new CellRegion(left, top, right, bottom);
        for (int i = 0; i < regions.size(); i++) {
            CellRegion r = (CellRegion) regions.get(i);
            result.left = Math.min(result.left, r.left);
            result.top = Math.min(result.top, r.top);
            result.right = Math.max(result.right, r.right);
            result.bottom = Math.max(result.bottom, r.bottom);
        }
        return result;
    }

    public int getWidth() {
        // Edges are inclusive: left 2 and right 4 give width 3.
        return isEmpty() ? 0 : right - left + 1;
    }

    public int getHeight() {
        return isEmpty() ? 0 : bottom - top + 1;
    }
}
