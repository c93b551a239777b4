/*
 * Views one of a report's blocks as a pixel window. A request given relative to the block is
 * clamped to the block's width and height. It is then offset by the block's left and/or top
 * according to the block type and handed to the owning report wrapper, which finds the cells.
 */
package com.fr.report.enhancement.engine.write.wrapper.impl;

import com.fr.report.enhancement.engine.write.wrapper.dimension.WriteDimension;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteCellElementInfo;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteResultBlockDataProvider;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteResultReportDataProvider;
import com.fr.report.enhancement.engine.write.wrapper.util.BlockType;

import java.util.List;

/**
 * 用单元格的参数可以在某块区域进行批量赋值或取值
 */
public class WriteResultBlockWrapper implements WriteResultBlockDataProvider {

    /**
     * Copied from blockDimension at construction, so later changes to that dimension move neither
     * the clamp nor the offsets.
     */
    private int top;
    private int left;
    private int width;
    private int height;

    private BlockType type;

    private WriteDimension blockDimension;

    // 从属的report
    private WriteResultReportDataProvider reportWrapper;

    @Override
    public WriteResultReportDataProvider getFromReportWrapper() {
        return reportWrapper;
    }

    public WriteResultBlockWrapper(WriteDimension blockDimension, BlockType type, WriteResultReportDataProvider
            reportWrapper) {
        this.left = blockDimension.getLeft();
        this.top = blockDimension.getTop();
        this.width = blockDimension.getWidth();
        this.height = blockDimension.getHeight();
        this.blockDimension = blockDimension;
        this.type = type;
        this.reportWrapper = reportWrapper;
    }

    @Override
    public BlockType getType() {
        return this.type;
    }

    @Override
    public WriteDimension getDimension() {
        return this.blockDimension;
    }


    @Override
    public List<WriteCellElementInfo> getCEInfoByScope(int pixelLeft, int pixelTop, int pixelWidth, int pixelHeight) {
        if (pixelLeft < 0) {
            pixelLeft = 0;
        }
        if (pixelTop < 0) {
            pixelTop = 0;
        }

        // A window that overruns the right edge is shifted back if it fits, else narrowed. With
        // block width 100, left 80 and width 50, the left becomes 50; with width 150, the width
        // becomes 100 and the left is kept.
        if (pixelLeft + pixelWidth > this.width) {
            if (pixelWidth > this.width) {
                pixelWidth = this.width;
            } else {
                pixelLeft = this.width - pixelWidth;
            }
        }

        if (pixelTop + pixelHeight > this.height) {
            if (pixelHeight > this.height) {
                pixelHeight = this.height;
            } else {
                // The same rule applies vertically: with block height 60, top 50 and height 30,
                // the top becomes 30.
                pixelTop = height - pixelHeight;
            }
        }

        // 得到4块中的区域的类型，获得查找的范围，利用范围在某一块中做查询
        BlockType type = getType();

        // NORTH adds only the block's left, WEST only its top, and CENTER both; any other type
        // passes the coordinates on unchanged.
        switch (type) {
            case NORTH:
                pixelLeft = pixelLeft + left;
                break;
            case WEST:
                pixelTop = pixelTop + top;
                break;
            case CENTER:
                pixelLeft = pixelLeft + left;
                pixelTop = pixelTop + top;
            default:
                break;
        }

        // 单元格的界定主要在工具类中，工具类才知道具体的单元格
        List<WriteCellElementInfo> resultCeInfoList = this.reportWrapper.getCEInfoByScope(pixelLeft, pixelTop, pixelWidth, pixelHeight);

        return resultCeInfoList;

    }

}
