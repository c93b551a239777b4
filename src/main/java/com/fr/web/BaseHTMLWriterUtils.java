package com.fr.web;

import com.fr.base.FRContext;
import com.fr.base.background.ColorBackground;
import com.fr.general.Background;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * Writing backgrounds and images into html tags.
 */
public class BaseHTMLWriterUtils {

    /**
     * Size of the tile a non color background is painted on when no size is known.
     */
    private static final int TILE = 64;

    private BaseHTMLWriterUtils() {
    }

    /**
     * Writes the background as the css of the tag: a color as background-color, any other
     * background painted on an image of the given size.
     *
     * @param tag           the tag
     * @param background    the background, nothing is written when null
     * @param size          the size of the tag in pixels
     * @param paintAsImage  true to paint even a color background as an image
     * @param repo          the repository of the request
     */
    public static void writeBackground(Tag tag, Background background, Dimension size, boolean paintAsImage, Repository repo) {
        if (background == null) {
            return;
        }
        if (background instanceof ColorBackground && !paintAsImage) {
            Color color = ((ColorBackground) background).getColor();
            // A color background with a null color writes no css at all.
            if (color != null) {
                tag.css("background-color", toCSSColor(color));
            }
            return;
        }
        // BufferedImage rejects zero or negative sizes, so each side is at least 1; with no size
        // the background is painted on a 64 by 64 tile.
        int width = size == null ? TILE : Math.max(1, size.width);
        int height = size == null ? TILE : Math.max(1, size.height);
        String url = repo.checkoutObject(paint(background, width, height), "image");
        // The image is painted at the tag's own size, so it is not repeated.
        tag.css("background", "url(" + url + ") no-repeat");
    }

    /**
     * @return the background as JSON: {type:"color", color} or {type:"image", url}; null for none
     */
    public static JSONObject jsonBackground(Background background, Repository repo) {
        if (background == null) {
            return null;
        }
        JSONObject jo = new JSONObject();
        try {
            if (background instanceof ColorBackground) {
                Color color = ((ColorBackground) background).getColor();
                jo.put("type", "color");
                // A null color is sent as "transparent" rather than left out, so the client always
                // finds a color key.
                jo.put("color", color == null ? "transparent" : toCSSColor(color));
            } else {
                jo.put("type", "image");
                // With no size known here, the background is painted on one 64 by 64 tile and
                // repeated by the client.
                jo.put("url", repo.checkoutObject(paint(background, TILE, TILE), "image"));
                jo.put("repeat", "repeat");
            }
        } catch (JSONException e) {
            // On a JSON error the object is still returned, holding whatever keys were put before
            // it.
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return jo;
    }

    /**
     * @return an img tag of a transparent image of the size
     */
    public static Tag createEmptyImageTag4RepoWithoutCheckVml(Dimension size, Repository repo) {
        // BufferedImage rejects a zero width or height, so each side is at least 1 pixel.
        int width = Math.max(1, size.width);
        int height = Math.max(1, size.height);
        BufferedImage empty = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        return new Tag("img").attr("src", repo.checkoutObject(empty, "image"))
                .css("width", width + "px").css("height", height + "px");
    }

    /**
     * @return a tag showing the image at the size: a VML image for the browsers that need it,
     * else an img
     */
    public static Tag createImageTag4RepoWithCheckVml(Image image, Dimension size, Repository repo) {
        String url = repo.checkoutObject(image, "image");
        Tag tag = repo.getBrowser().shouldConsiderVML() ? new Tag("v:image") : new Tag("img");
        tag.attr("src", url);
        // With no size, the image keeps its natural size.
        if (size != null) {
            tag.css("width", size.width + "px").css("height", size.height + "px");
        }
        return tag;
    }

    /**
     * Shows the image as the background of the parent tag.
     *
     * @return an empty tag of the size, to keep the parent's space
     */
    public static Tag createImageTagFromParentTag4RepoWithCheckVml(Image image, Dimension size, Repository repo, Tag parent) {
        String url = repo.checkoutObject(image, "image");
        parent.css("background", "url(" + url + ") no-repeat center center");
        Tag holder = new Tag("div");
        if (size != null) {
            holder.css("width", size.width + "px").css("height", size.height + "px");
        }
        return holder;
    }

    private static BufferedImage paint(Background background, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        background.paint(g, new Rectangle(0, 0, width, height));
        g.dispose();
        return image;
    }

    private static String toCSSColor(Color color) {
        // Colors that are not fully opaque need rgba, e.g. Color(255,0,0,128) gives
        // "rgba(255,0,0,0.5019607843137255)"; opaque ones give "#ff0000".
        if (color.getAlpha() < 255) {
            return "rgba(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + ","
                    + (color.getAlpha() / 255.0) + ")";
        }
        return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
    }
}
