package com.fr.report.poly;

import com.fr.report.block.Block;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UnitRectangle;

/**
 * Keeps the layout of a poly worksheet when a block changes its bounds: the blocks wholly below
 * the block (and beside it horizontally) move by the change of its bottom edge, and the blocks
 * wholly to its right (and beside it vertically) move by the change of its right edge.
 */
public class BlockShiftAction {

    /**
     * Moves the other blocks of the worksheet for a block going from oldBounds to newBounds.
     * Nothing moves when the block is in no worksheet yet, had no bounds or was hidden (zero
     * sized).
     */
    public void shift(UnitRectangle newBounds, PolyWorkSheet worksheet, UnitRectangle oldBounds) {
        // A hidden block took no space, so resizing it pushes nothing.
        if (worksheet == null || newBounds == null || oldBounds == null || isHidden(oldBounds)) {
            return;
        }
        // Example: an old bottom of 100 and a new bottom of 130 give dy 30, so the blocks below
        // move down by 30.
        long dy = bottom(newBounds) - bottom(oldBounds);
        long dx = right(newBounds) - right(oldBounds);
        if (dx == 0 && dy == 0) {
            return;
        }
        for (int i = 0; i < worksheet.getBlockCount(); i++) {
            Block block = worksheet.getBlock(i);
            UnitRectangle r = block.getBounds();
            if (r == null || isHidden(r)) {
                continue;
            }
            // A block moves down only if it starts at or below the old bottom edge and shares some
            // horizontal span with the old bounds.
            long moveY = dy != 0 && r.y.toFU() >= bottom(oldBounds) && overlaps(r.x.toFU(), right(r), oldBounds.x.toFU(), right(oldBounds)) ? dy : 0;
            // The same rule on the other axis: it starts at or right of the old right edge and
            // shares some vertical span.
            long moveX = dx != 0 && r.x.toFU() >= right(oldBounds) && overlaps(r.y.toFU(), bottom(r), oldBounds.y.toFU(), bottom(oldBounds)) ? dx : 0;
            if (moveX == 0 && moveY == 0) {
                continue;
            }
            // Only the origin moves; the size is kept.
            UnitRectangle moved = new UnitRectangle(r.x.add(FU.getInstance(moveX)), r.y.add(FU.getInstance(moveY)), r.width, r.height);
            move(block, moved);
        }
    }

    private void move(Block block, UnitRectangle bounds) {
        if (block instanceof AbstractPolyECBlock) {
            // without the worksheet: the moved block does not shift the others again
            ((AbstractPolyECBlock) block).setBounds(bounds, null);
        } else {
            block.setBounds(bounds);
        }
    }

    private static boolean isHidden(UnitRectangle r) {
        // Hidden means both sizes are zero; a block of zero width but some height still counts.
        return r.width.equal_zero() && r.height.equal_zero();
    }

    private static long bottom(UnitRectangle r) {
        return r.y.toFU() + r.height.toFU();
    }

    private static long right(UnitRectangle r) {
        return r.x.toFU() + r.width.toFU();
    }

    private static boolean overlaps(long start1, long end1, long start2, long end2) {
        // Strict comparisons: ranges that only touch, such as 0 to 10 and 10 to 20, do not
        // overlap.
        return start1 < end2 && start2 < end1;
    }
}
