package com.fr.report.core.engine;

import com.fr.stable.ColumnRow;

/**
 * 填报中追加行(列)的方式.
 */
public interface AppendStrategy {

    /**
     * 要插入的行(列)数
     *
     * @param geom   要复制的结果区域
     * @param region 对应的模板区域
     */
    int countInsert(CellRegion geom, CellRegion region);

    /**
     * 结果格子af每次复制后的新位置
     */
    ColumnRow[] insertPositions(CellRegion af, CellRegion be, CellRegion geom, CellRegion region);
}
