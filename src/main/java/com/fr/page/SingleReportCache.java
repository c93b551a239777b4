package com.fr.page;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import javax.imageio.ImageIO;
import java.awt.Image;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

/**
 * 打印时把从服务器取回的页面图片放在临时文件夹中.
 */
public class SingleReportCache extends BaseSingleReportCache {

    private File folder;

    public SingleReportCache() {
        folder = new File(System.getProperty("java.io.tmpdir"), "fr_print_cache_" + System.identityHashCode(this));
    }

    /**
     * 第index页的图片: 缓存中有就用缓存的, 否则用printIndexPage命令从服务器取
     */
    public synchronized Image getPageImage(URL url, int index) throws Exception {
        File file = new File(folder, index + ".png");
        if (file.exists()) {
            return ImageIO.read(file);
        }
        URL pageURL = new URL(url.toString().replaceAll("cmd=print\\b", "cmd=printIndexPage") + "&pageIndex=" + index);
        InputStream in = pageURL.openStream();
        Image image;
        try {
            Document doc = PageXmlOperator.parse(in);
            image = PageXmlOperator.readImage((Element) doc.getElementsByTagName("Page").item(0));
        } finally {
            in.close();
        }
        if (image != null) {
            folder.mkdirs();
            ImageIO.write((RenderedImage) image, "png", file);
        }
        return image;
    }

    public synchronized void clearReportPageCache() {
        File[] files = folder.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
        folder.delete();
    }
}
