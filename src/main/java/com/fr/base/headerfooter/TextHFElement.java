package com.fr.base.headerfooter;

import com.fr.general.FRFont;

/**
 * A header/footer element showing a text in a font.
 */
public class TextHFElement extends HFElement {
    /**
     * Starts as an empty string and the default FRFont instance.
     */
    private String text = "";
    private FRFont frFont = FRFont.getInstance();

    public TextHFElement() {
    }

    public String getText() {
        return text;
    }

    public FRFont getFRFont() {
        return frFont;
    }
}
