package com.fr.data;

import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.general.FRLogger;

import javax.imageio.ImageIO;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.util.UUID;

/**
 * Helpers over the values read from databases.
 */
public class DataUtils {

    private DataUtils() {
    }

    /**
     * Resolves a large value for showing: a Clob becomes its text; a Blob, a stream or bytes
     * become, when shown as image, the image (or an image attachment when imageAsAttachment),
     * when shown as download, a file attachment with that file name; other values are returned
     * as they are.
     */
    public static Object resolveOtherValue(Object value, boolean showAsImage, boolean showAsDownload,
                                           String fileName, boolean imageAsAttachment) {
        try {
            if (value instanceof Clob) {
                // A Clob becomes its whole text; the reader is closed afterwards.
                return readText(((Clob) value).getCharacterStream());
            }
            byte[] bytes = null;
            if (value instanceof Blob) {
                // The stream is read to its end and closed, so it cannot be read again.
                bytes = readBytes(((Blob) value).getBinaryStream());
            } else if (value instanceof InputStream) {
                bytes = readBytes((InputStream) value);
            } else if (value instanceof byte[]) {
                bytes = (byte[]) value;
            }
            if (bytes == null) {
                return value;
            }
            if (showAsImage) {
                if (imageAsAttachment) {
                    // The attachment is named "image.png" when no file name is given.
                    return attachment("image", fileName == null ? "image.png" : fileName, bytes);
                }
                Object image = ImageIO.read(new ByteArrayInputStream(bytes));
                // ImageIO gives null when no reader knows the bytes; the value is then returned as
                // it is.
                return image == null ? value : image;
            }
            if (showAsDownload) {
                return attachment("other", fileName == null ? "file" : fileName, bytes);
            }
            // Bytes that are neither shown as image nor as download are returned as bytes.
            return bytes;
        } catch (SQLException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        } catch (IOException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        // Reached only after a logged read failure: the unresolved value is returned.
        return value;
    }

    private static Attachment attachment(String type, String fileName, byte[] bytes) {
        // Each attachment is stored under a new random id, so two resolutions of the same bytes
        // make two entries.
        String id = UUID.randomUUID().toString();
        Attachment attachment = new Attachment(id, type, fileName, bytes);
        AttachmentSource.putAttachment(id, attachment);
        return attachment;
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Reads in 8192-byte chunks; a 20000-byte stream takes three reads.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static String readText(Reader reader) throws IOException {
        try {
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[4096];
            int n;
            while ((n = reader.read(buffer)) > 0) {
                sb.append(buffer, 0, n);
            }
            return sb.toString();
        } finally {
            reader.close();
        }
    }
}
