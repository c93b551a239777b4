package com.fr.stable.html;

import java.io.PrintWriter;

/**
 * A piece of HTML that writes itself.
 */
public interface Html {

    /**
     * Writes this HTML.
     *
     * @param pw the writer
     */
    void writeHtml(PrintWriter pw);

    /**
     * @return this HTML as a string
     */
    String toHtml();
}
