package com.fr.general;

import com.fr.stable.StableUtils;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helpers on streams, files, images and zips.
 */
public class IOUtils {

    private IOUtils() {
    }

    /**
     * Copies all bytes of the input to the output; closes neither.
     */
    public static void copyBinaryTo(InputStream in, OutputStream out) throws IOException {
        // A null stream makes the copy a no-op, not an error.
        if (in == null || out == null) {
            return;
        }
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) != -1) {
            // Only len bytes are written, since the last read may fill the buffer only in part.
            out.write(buf, 0, len);
        }
    }

    /**
     * Reads the whole stream as UTF-8 text, and closes it.
     */
    public static String inputStream2String(InputStream in) throws IOException {
        return StableUtils.inputStream2String(in, "UTF-8");
    }

    /**
     * The class path resource at the path (absolute, or relative to the class), or null.
     */
    public static InputStream getResourceAsStream(String path, Class cls) {
        if (path == null) {
            return null;
        }
        // With no class given, IOUtils is used. A relative path resolves against the package of
        // that class.
        Class base = cls == null ? IOUtils.class : cls;
        InputStream in = base.getResourceAsStream(path);
        if (in == null) {
            // Class loaders take names without a leading slash, so "/a/b.txt" is looked up as
            // "a/b.txt". The context loader is tried before the class's own loader.
            String name = path.startsWith("/") ? path.substring(1) : path;
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader != null) {
                in = loader.getResourceAsStream(name);
            }
            if (in == null && base.getClassLoader() != null) {
                in = base.getClassLoader().getResourceAsStream(name);
            }
        }
        return in;
    }

    /**
     * Writes the image in the format (like "png") to the stream.
     */
    public static void writeImage(Image image, String format, OutputStream out) throws IOException {
        if (image == null) {
            return;
        }
        BufferedImage buffered;
        if (image instanceof BufferedImage) {
            buffered = (BufferedImage) image;
        } else {
            // getWidth and getHeight give -1 while the size is not known yet. Clamping to 1 keeps
            // the BufferedImage constructor from throwing, so such an image comes out 1×1.
            int w = Math.max(1, image.getWidth(null));
            int h = Math.max(1, image.getHeight(null));
            // ARGB keeps the transparency of the source image.
            buffered = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = buffered.createGraphics();
            g.drawImage(image, 0, 0, null);
            g.dispose();
        }
        ImageIO.write(buffered, format, out);
    }

    /**
     * Copies a file, or a folder with all it holds, into the folder dest.
     */
    public static void copy(File src, File dest) throws IOException {
        if (src == null || !src.exists()) {
            throw new IOException("Not found: " + src);
        }
        // dest is the folder to copy into, and the copy keeps the source name: copy(a.txt, out)
        // writes out/a.txt.
        File target = new File(dest, src.getName());
        if (src.isDirectory()) {
            // A target folder that already exists is reused; files in it with the same names are
            // overwritten.
            if (!target.isDirectory() && !target.mkdirs()) {
                throw new IOException("Cannot make the folder " + target);
            }
            // listFiles gives null when the folder cannot be read; the folder is then treated as
            // empty.
            File[] children = src.listFiles();
            for (int i = 0; children != null && i < children.length; i++) {
                copy(children[i], target);
            }
        } else {
            // For a single file, the destination folder is made when it is missing.
            if (!dest.isDirectory() && !dest.mkdirs()) {
                throw new IOException("Cannot make the folder " + dest);
            }
            InputStream in = new FileInputStream(src);
            // The finally blocks are nested so the input is closed even when the output cannot be
            // opened.
            try {
                OutputStream out = new FileOutputStream(target);
                try {
                    copyBinaryTo(in, out);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        }
    }

    /**
     * Adds the file, or the folder with all it holds, to the zip. The entries are named from
     * base (null or empty: the entries of a folder start at its content). Each entry is closed by
     * the next one; the caller closes the last.
     */
    public static void zip(ZipOutputStream zos, File file, String base) throws IOException {
        String prefix = base == null ? "" : base;
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // With an empty base, the folder itself gets no entry and its children are named by
            // their own names. An empty folder then adds nothing. Example: folder d holding x.txt,
            // zipped with base "d", gives "d/" and "d/x.txt"; with base null it gives just
            // "x.txt".
            if (prefix.length() > 0) {
                zos.putNextEntry(new ZipEntry(prefix + "/"));
            }
            for (int i = 0; children != null && i < children.length; i++) {
                zip(zos, children[i], prefix.length() == 0 ? children[i].getName() : prefix + "/" + children[i].getName());
            }
        } else {
            // A file with a base is named exactly base, not base plus its own name.
            zos.putNextEntry(new ZipEntry(prefix.length() == 0 ? file.getName() : prefix));
            InputStream in = new FileInputStream(file);
            try {
                // The zip stream stays open. The next putNextEntry, or the caller, closes this
                // entry.
                copyBinaryTo(in, zos);
            } finally {
                in.close();
            }
        }
    }
}
