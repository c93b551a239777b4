package com.fr.stable.html;

import java.io.PrintWriter;

/**
 * Ready HTML text, written as it is (encode plain text before).
 */
public class TextHtml implements Html {

    /**
     * Written unchanged, so it must already be encoded; null writes nothing and reads as empty
     * text.
     */
    private String text;

    public TextHtml(String text) {
        this.text = text;
    }


    public void writeHtml(PrintWriter pw) {
        if (text != null) {
            pw.write(text);
        }
    }

    public String toHtml() {
        return text == null ? "" : text;
    }

    public String toString() {
        return toHtml();
    }
}
