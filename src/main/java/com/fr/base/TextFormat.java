package com.fr.base;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/**
 * The format that shows a value as plain text: its string form, with no number or date formatting.
 * There is one instance ({@link #getInstance()}), so callers may compare with ==.
 */
public class TextFormat extends Format {

    private static final TextFormat INSTANCE = new TextFormat();

    private TextFormat() {
    }

    public static TextFormat getInstance() {
        return INSTANCE;
    }

    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        // A null value shows as empty text.
        return toAppendTo.append(obj == null ? "" : obj.toString());
    }

    /**
     * The text itself is the value: the rest of the source is taken.
     */
    public Object parseObject(String source, ParsePosition pos) {
        // Never fails: the rest of the text is the value, and the index moves to the end so the
        // caller sees it all consumed.
        String result = source.substring(pos.getIndex());
        pos.setIndex(source.length());
        return result;
    }

    /**
     * Deserializing gives back the single instance, so == comparisons still hold.
     */
    private Object readResolve() {
        return INSTANCE;
    }

    /**
     * Equal by type, consistent with there being one instance.
     */
    public boolean equals(Object o) {
        return o instanceof TextFormat;
    }

    public int hashCode() {
        return TextFormat.class.hashCode();
    }
}
