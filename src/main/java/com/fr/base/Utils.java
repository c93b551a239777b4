package com.fr.base;

import com.fr.data.PresentationType;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.general.IOUtils;
import com.fr.stable.StableUtils;

import javax.imageio.ImageIO;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.Clob;
import java.util.Date;

/**
 * Helpers on values: texts, numbers, order, large objects.
 */
public class Utils {

    private Utils() {
    }

    /**
     * The text of a value (see GeneralUtils.objectToString).
     */
    public static String objectToString(Object obj) {
        return GeneralUtils.objectToString(obj);
    }

    /**
     * The number of a value: numbers as they are, texts parsed, booleans 1 or 0, dates their
     * milliseconds. Anything else gives null when returnNull is true, else 0.
     */
    public static Number objectToNumber(Object obj, boolean returnNull) {
        // Numbers are returned as the same object.
        if (obj instanceof Number) {
            return (Number) obj;
        }
        Number result = null;
        if (obj instanceof Boolean) {
            result = Integer.valueOf(((Boolean) obj).booleanValue() ? 1 : 0);
        } else if (obj instanceof Date) {
            // Dates give milliseconds since the epoch.
            result = Long.valueOf(((Date) obj).getTime());
        } else if (obj != null) {
            // Any other object goes through its text, e.g. "12.5" parses to a number.
            result = StableUtils.string2Number(obj.toString());
        }
        if (result == null && !returnNull) {
            return Integer.valueOf(0);
        }
        return result;
    }

    /**
     * The number the text holds, null when it holds none (see StableUtils.string2Number).
     */
    public static Number string2Number(String str) {
        return StableUtils.string2Number(str);
    }

    /**
     * The larger of two values (ComparatorUtils order).
     */
    public static Object max(Object obj1, Object obj2) {
        // On a tie both max and min give obj1.
        return ComparatorUtils.compare(obj1, obj2) >= 0 ? obj1 : obj2;
    }

    /**
     * The smaller of two values (ComparatorUtils order).
     */
    public static Object min(Object obj1, Object obj2) {
        return ComparatorUtils.compare(obj1, obj2) <= 0 ? obj1 : obj2;
    }

    /**
     * Copies all bytes of the input to the output; closes neither.
     */
    public static void copyBinaryTo(InputStream in, OutputStream out) throws IOException {
        IOUtils.copyBinaryTo(in, out);
    }

    /**
     * Turns a large database value into one that can be shown: a Clob into its text, a Blob or
     * bytes into the image they hold (when showAsImage, or when exporting and they are an image).
     * Other values are given back as they are.
     */
    public static Object resolveOtherValue(Object value, boolean showAsImage, PresentationType type) {
        try {
            if (value instanceof Clob) {
                Clob clob = (Clob) value;
                // The whole Clob is read into memory, 4096 characters at a time, and the reader is
                // closed even if reading fails.
                Reader reader = clob.getCharacterStream();
                try {
                    StringBuilder sb = new StringBuilder();
                    char[] buf = new char[4096];
                    int len;
                    while ((len = reader.read(buf)) != -1) {
                        sb.append(buf, 0, len);
                    }
                    return sb.toString();
                } finally {
                    reader.close();
                }
            }
            byte[] bytes = null;
            if (value instanceof Blob) {
                Blob blob = (Blob) value;
                // Blob positions start at 1, so this reads the whole blob.
                bytes = blob.getBytes(1, (int) blob.length());
            } else if (value instanceof byte[]) {
                bytes = (byte[]) value;
            }
            // Decoding an image is only tried when it will be shown as one or exported.
            if (bytes != null && (showAsImage || type == PresentationType.EXPORT)) {
                Object image = ImageIO.read(new ByteArrayInputStream(bytes));
                // ImageIO.read gives null for bytes no reader recognizes; the bytes are kept then.
                if (image != null) {
                    return image;
                }
            }
            // A Blob that did not become an image comes back as its bytes; byte arrays and other
            // values come back unchanged.
            return bytes != null && value instanceof Blob ? bytes : value;
        } catch (Exception e) {
            // Any failure is logged and gives back the original value.
            FRContext.getLogger().error(e.getMessage(), e);
            return value;
        }
    }
}
