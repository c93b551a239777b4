package com.fr.stable;

import java.awt.image.BufferedImage;

/**
 * Helpers for images.
 */
public class CoreGraphHelper {

    private CoreGraphHelper() {
    }

    /**
     * A new image of the given size and BufferedImage type; sizes under 1 become 1.
     */
    public static BufferedImage createBufferedImage(int width, int height, int imageType) {
        // BufferedImage throws for a width or height under 1; clamping lets a zero-size request
        // still give an image.
        return new BufferedImage(Math.max(1, width), Math.max(1, height), imageType);
    }
}
