package com.fr.stable.pinyin;

import java.nio.charset.Charset;

/**
 * The first letters of the pinyin of Chinese texts (for filtering names by typing initials).
 * The common characters (GB2312 level 1) are ordered by pinyin in the GB2312 code, so the first
 * letter follows from the code range a character falls into.
 */
public class PinyinHelper {

    private static final Charset GB2312 = Charset.forName("GB2312");

    /**
     * The GB2312 codes where the characters of each first letter start, and the end of level 1.
     */
    private static final int[] BOUNDS = {
            45217, 45253, 45761, 46318, 46826, 47010, 47297, 47614, 48119, 49062, 49324, 49896,
            50371, 50614, 50622, 50906, 51387, 51446, 52218, 52698, 52980, 53689, 54481, 55290
    };
    /**
     * One letter per start bound; BOUNDS has one more entry, the end of level 1, so the lengths
     * differ by one.
     */
    private static final char[] LETTERS = {
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm',
            'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z'
    };

    private PinyinHelper() {
    }

    /**
     * The text with each common Chinese character replaced by the first letter of its pinyin
     * (lower case); other characters stay as they are.
     */
    public static String getShortPinyin(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            sb.append(firstLetter(c));
        }
        return sb.toString();
    }

    private static char firstLetter(char c) {
        // ASCII needs no lookup and is kept as is.
        if (c < 128) {
            return c;
        }
        byte[] bytes = String.valueOf(c).getBytes(GB2312);
        // Only two-byte codes are looked up; anything else, such as a character GB2312 cannot
        // encode, is kept.
        if (bytes.length != 2) {
            return c;
        }
        // Unsigned big-endian code of the two bytes; e.g. 0xC1 and 0x23 give 0xC123.
        int code = ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
        // Outside level 1 the character is kept.
        if (code < BOUNDS[0] || code >= BOUNDS[BOUNDS.length - 1]) {
            return c;
        }
        // Searching from the top, the highest bound not above the code picks the letter.
        for (int i = LETTERS.length - 1; i >= 0; i--) {
            if (code >= BOUNDS[i]) {
                return LETTERS[i];
            }
        }
        return c;
    }
}
