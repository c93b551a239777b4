package com.fr.stable.web;

/**
 * The kind of client device a report is shown on.
 */
public enum Device {
    PC, ANDROID, IPHONE, IPAD;

    /**
     * @return true for phones and tablets
     */
    public boolean isMobile() {
        return this != PC;
    }

    /**
     * Reads a device name ("android", "iPhone"...) or a user agent; anything else is a PC.
     *
     * @param text the text
     * @return the device
     */
    public static Device parse(String text) {
        // A missing name or user agent counts as a PC.
        if (text == null) {
            return PC;
        }
        // Lower-casing makes "iPhone" and "IPHONE" match alike. The checks run in this order, so
        // text holding both "ipad" and "iphone" is an IPAD.
        String lower = text.toLowerCase();
        if (lower.contains("ipad")) {
            return IPAD;
        }
        if (lower.contains("iphone") || lower.contains("ipod")) {
            return IPHONE;
        }
        if (lower.contains("android")) {
            return ANDROID;
        }
        return PC;
    }
}
