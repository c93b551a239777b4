package com.fr.report.enhancement.engine.write.wrapper.fun;

import com.fr.report.enhancement.engine.write.wrapper.dimension.WriteDimension;
import com.fr.report.enhancement.engine.write.wrapper.util.BlockType;

import java.util.List;

/**
 * One block (corner, north, west or center) of a write result sheet.
 */
public interface WriteResultBlockDataProvider {

    /**
     * The type the sheet keys this block under in getBlocks. Its toString is the name the client
     * uses.
     */
    BlockType getType();

    /**
     * The pixel box of the block in the sheet.
     */
    WriteDimension getDimension();

    /**
     * The sheet the block belongs to.
     */
    WriteResultReportDataProvider getFromReportWrapper();

    /**
     * The cells met by the pixel box given relative to the block.
     */
    List<WriteCellElementInfo> getCEInfoByScope(int pixelLeft, int pixelTop, int pixelWidth, int pixelHeight);
}
