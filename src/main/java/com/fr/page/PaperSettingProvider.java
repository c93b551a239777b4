package com.fr.page;

import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.stable.xml.XMLable;

/**
 * 纸张设置: 纸张大小, 页边距, 方向.
 */
public interface PaperSettingProvider extends XMLable {

    /**
     * 纵向
     */
    int PORTRAIT = 0;

    /**
     * 横向
     */
    int LANDSCAPE = 1;

    PaperSize getPaperSize();

    void setPaperSize(PaperSize paperSize);

    Margin getMargin();

    void setMargin(Margin margin);

    /**
     * Either PORTRAIT or LANDSCAPE. With LANDSCAPE, ReportPage swaps the paper width and height.
     */
    int getOrientation();

    void setOrientation(int orientation);

    Object clone() throws CloneNotSupportedException;
}
