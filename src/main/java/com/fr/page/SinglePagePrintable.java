package com.fr.page;


import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.net.URL;

/**
 * 打印中的一页: 页面图片直接给出, 或打印时从服务器取.
 */
public class SinglePagePrintable extends BaseSinglePagePrintable {

    /**
     * Source of the page image when no image was set directly.
     */
    private URL url;
    private int index;
    private BaseSingleReportCache cache;
    private Image image;

    /**
     * @param url          取页面的地址
     * @param paperSetting 纸张设置
     * @param index        第几页, 从0开始
     * @param cache        页面缓存
     */
    public SinglePagePrintable(URL url, PaperSettingProvider paperSetting, Integer index, BaseSingleReportCache cache) {
        this.url = url;
        this.paperSetting = paperSetting;
        // A null index means the first page.
        this.index = index == null ? 0 : index.intValue();
        this.cache = cache;
    }

    void setImage(Image image) {
        this.image = image;
    }

    /**
     * 页面图片(含页边距)缩放到整张纸上
     */
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
        // An image set directly takes precedence; the cache is asked only when both cache and url
        // are present.
        Image img = image;
        if (img == null && cache != null && url != null) {
            try {
                // pageIndex from the print system is not used; this object always prints the page
                // at index.
                img = cache.getPageImage(url, index);
            } catch (Exception e) {
                // Only the message is kept, so the printer error has no cause attached.
                throw new PrinterException(e.getMessage());
            }
        }
        if (img == null) {
            // No image means there is nothing to print for this call.
            return NO_SUCH_PAGE;
        }
        Graphics2D g = (Graphics2D) graphics;
        // Stretched over the whole paper, not the imageable area, so the margins must already be
        // inside the image.
        g.drawImage(img, 0, 0, (int) pageFormat.getWidth(), (int) pageFormat.getHeight(), null);
        return PAGE_EXISTS;
    }
}
