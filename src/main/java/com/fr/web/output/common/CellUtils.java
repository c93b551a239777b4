package com.fr.web.output.common;

import com.fr.web.core.reportcase.WebReportCase;

import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * 网页中单元格的尺寸.
 */
public class CellUtils {

    private CellUtils() {
    }

    /**
     * 单元格在网页中的宽高(像素). bbox是单元格所占区域的像素范围, 隐藏的行列(宽高为0)已不计在内.
     */
    public static Dimension calculateCellDimension(WebReportCase wrc, Rectangle bbox) {
        // A negative width or height in bbox becomes 0.
        return new Dimension(Math.max(0, bbox.width), Math.max(0, bbox.height));
    }
}
