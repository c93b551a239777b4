package com.fr.web;

import com.fr.base.FRContext;
import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.general.IOUtils;

import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Keeps images as attachments, so the pages can fetch them by id.
 */
public class AttachmentHelper {

    private AttachmentHelper() {
    }

    /**
     * Stores the image as a png attachment.
     *
     * @param image the image
     * @return the attachment, kept in the AttachmentSource under its id
     */
    public static Attachment addAttachment(Image image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // A write failure is only logged; the attachment is still stored with the bytes
            // written so far.
            IOUtils.writeImage(image, "png", out);
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        // The random id is both the key in the AttachmentSource and the stem of the file name,
        // e.g. "<id>.png".
        String id = UUID.randomUUID().toString();
        Attachment attachment = new Attachment(id, "image", id + ".png", out.toByteArray());
        AttachmentSource.putAttachment(id, attachment);
        return attachment;
    }
}
