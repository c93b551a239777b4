package com.fr.base;

import com.fr.general.IOUtils;

import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Base64 texts of images, for data URLs.
 */
public class Base64 {

    private Base64() {
    }

    /**
     * The Base64 text of the image written in the format (like "png"); empty when the image
     * cannot be written.
     */
    public static String encode(Image image, String format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            IOUtils.writeImage(image, format, out);
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            // A write failure is only logged and gives an empty text, so this method never returns
            // null.
            return "";
        }
        // Fully qualified because this class's own name, Base64, hides the JDK encoder class.
        return java.util.Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
