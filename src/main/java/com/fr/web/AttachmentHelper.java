package com.fr.web;

import com.fr.base.FRContext;
import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;

import javax.imageio.ImageIO;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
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
        BufferedImage buffered;
        if (image instanceof BufferedImage) {
            buffered = (BufferedImage) image;
        } else {
            buffered = new BufferedImage(Math.max(1, image.getWidth(null)), Math.max(1, image.getHeight(null)),
                    BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = buffered.createGraphics();
            g.drawImage(image, 0, 0, null);
            g.dispose();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(buffered, "png", out);
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        String id = UUID.randomUUID().toString();
        Attachment attachment = new Attachment(id, "image", id + ".png", out.toByteArray());
        AttachmentSource.putAttachment(id, attachment);
        return attachment;
    }
}
