package com.fr.io.importer;

import org.apache.poi.ddf.EscherClientAnchorRecord;

/**
 * 从Excel导入的图片: 图片数据和它在sheet中的锚点.
 */
public abstract class AbstractExcelPicture {

    /**
     * 图片在sheet中的锚点
     */
    protected EscherClientAnchorRecord clientAnchor;

    /**
     * @return 图片数据
     */
    public abstract byte[] getData();
}
