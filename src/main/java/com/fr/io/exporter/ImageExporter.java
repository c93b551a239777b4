package com.fr.io.exporter;

import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 导出图片: 报表按纸张分页, 各页的图片从上到下拼成一张图片.
 */
public class ImageExporter<T> extends AbstractPageSetExporter<T> {

    private String imageType;

    /**
     * @param paperSettingList 每张报表的纸张设置, 可为null
     * @param imageType        ImageIO能写的图片格式, 如png, jpg
     */
    public ImageExporter(List paperSettingList, String imageType) {
        super(paperSettingList);
        this.imageType = imageType;
    }

    public void export(OutputStream out, PageSetProvider pageSet) throws Exception {
        List<Image> images = new ArrayList<Image>();
        // Width starts at 1 so the canvas is never zero wide, because BufferedImage throws on a
        // width or height below 1.
        int width = 1;
        int height = 0;
        for (int i = 0; hasPage(pageSet, i); i++) {
            ReportPageProvider page = pageSet.getPage(i);
            // A null page ends the export just as the end of the page set does.
            if (page == null) {
                break;
            }
            Image image = page.toImage();
            images.add(image);
            width = Math.max(width, image.getWidth(null));
            height += image.getHeight(null);
        }
        // With no pages the height is clamped, so the result is a 1x1 white image.
        BufferedImage result = new BufferedImage(width, Math.max(1, height), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = result.createGraphics();
        // TYPE_INT_RGB starts black. The white fill shows where pages are narrower than the widest
        // one, e.g. a 600-pixel page on an 800-pixel canvas leaves a 200-pixel white strip.
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, Math.max(1, height));
        int y = 0;
        for (Image image : images) {
            g.drawImage(image, 0, y, null);
            y += image.getHeight(null);
        }
        g.dispose();
        // ImageIO.write returns false when no writer exists for imageType.
        if (!ImageIO.write(result, imageType, out)) {
            throw new Exception("Image type not supported: " + imageType);
        }
        out.flush();
    }
}
