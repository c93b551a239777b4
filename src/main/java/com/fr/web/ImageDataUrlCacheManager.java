package com.fr.web;

import com.fr.base.FRContext;
import com.fr.general.IOUtils;

import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The png data urls of the images shown by the sessions, kept per session so an image is encoded
 * once.
 */
public class ImageDataUrlCacheManager {

    private static final ImageDataUrlCacheManager INSTANCE = new ImageDataUrlCacheManager();
    private static final String NO_SESSION = "";

    /**
     * The inner maps are WeakHashMaps keyed by image, so a url is dropped once its image is no
     * longer referenced elsewhere.
     */
    private final Map<String, Map<Image, String>> urlsBySession = new ConcurrentHashMap<String, Map<Image, String>>();

    private ImageDataUrlCacheManager() {
    }

    public static ImageDataUrlCacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * @param sessionID the session showing the image, may be null
     * @param image     the image
     * @return the data url of the image as png
     */
    public String getDataUrl(String sessionID, Image image) {
        String key = sessionID == null ? NO_SESSION : sessionID;
        Map<Image, String> urls = urlsBySession.get(key);
        if (urls == null) {
            urls = new WeakHashMap<Image, String>();
            urlsBySession.put(key, urls);
        }
        // WeakHashMap is not thread safe, so each session's map is locked while it is read and
        // filled.
        synchronized (urls) {
            String url = urls.get(image);
            if (url == null) {
                url = encode(image);
                // Without a session, the image is encoded again on every call and never stored.
                if (sessionID != null) {
                    urls.put(image, url);
                }
            }
            return url;
        }
    }

    /**
     * Forgets the images of the session.
     */
    public void clearImageUrlMapBySessionID(String sessionID) {
        // A null sessionID removes nothing, so the images kept under the empty key are left as
        // they are.
        if (sessionID != null) {
            urlsBySession.remove(sessionID);
        }
    }

    private String encode(Image image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            IOUtils.writeImage(image, "png", out);
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return "data:image/png;base64," + java.util.Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
