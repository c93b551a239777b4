package com.fr.report.poly;

import com.fr.report.block.ResultBlock;
import com.fr.report.stable.PolyBlockAttr;

/**
 * Helpers of the poly sheet engine.
 */
public class PolyCoreUtils {

    private PolyCoreUtils() {
    }

    /**
     * Whether the width of the block stays as designed rather than following its content.
     */
    public static boolean isFreezeWidth(ResultBlock block) {
        PolyBlockAttr attr = getBlockAttr(block);
        // A block without attributes, or one that is neither a cell result nor a chart result, is
        // never frozen.
        return attr != null && attr.isFreezeWidth();
    }

    /**
     * Whether the height of the block stays as designed rather than following its content.
     */
    public static boolean isFreezeHeight(ResultBlock block) {
        PolyBlockAttr attr = getBlockAttr(block);
        return attr != null && attr.isFreezeHeight();
    }

    /**
     * Only the two result block types carry attributes; any other block gives null.
     */
    private static PolyBlockAttr getBlockAttr(ResultBlock block) {
        if (block instanceof ResultECBlock) {
            return ((ResultECBlock) block).getBlockAttr();
        }
        if (block instanceof ResultChartBlock) {
            return ((ResultChartBlock) block).getBlockAttr();
        }
        return null;
    }
}
