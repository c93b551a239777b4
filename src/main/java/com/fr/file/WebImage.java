package com.fr.file;

/**
 * Web image: a picture a cell shows from its address
 */
public class WebImage {

    private String imageUrl;
    private int width;
    private int height;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * The address alone, so printing shows where the picture comes from; null when no address is
     * set.
     */
    public String toString() {
        return imageUrl;
    }
}
