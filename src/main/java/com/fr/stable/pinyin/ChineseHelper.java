package com.fr.stable.pinyin;

/**
 * Tells Chinese characters.
 */
public class ChineseHelper {

    private ChineseHelper() {
    }

    /**
     * Whether the text holds a Chinese (Han) character.
     */
    public static boolean containChinese(String text) {
        if (text == null) {
            return false;
        }
        // Steps by code point, so a character outside the BMP, made of two chars, is judged as
        // one.
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            if (Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }
}
