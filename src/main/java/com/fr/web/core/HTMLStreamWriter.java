package com.fr.web.core;

import com.fr.stable.html.Html;
import com.fr.stable.html.Tag;

import java.io.PrintWriter;

/**
 * An html writer that, once enabled, writes each row to the output as soon as it is built,
 * instead of keeping the whole table in memory.
 */
public class HTMLStreamWriter extends HTMLWriter {

    private final PrintWriter writer;
    /**
     * Until enable() is called, this writer builds the tables as tags exactly like HTMLWriter.
     */
    private boolean enabled = false;

    public HTMLStreamWriter(PrintWriter writer) {
        this.writer = writer;
    }

    /**
     * Makes the writer write the tables to the output.
     */
    public void enable() {
        enabled = true;
    }

    /**
     * @return the output
     */
    public PrintWriter getWriter() {
        return writer;
    }

    protected void beginTable(Tag table, Tag body) {
        if (enabled) {
            table.writeBegin(writer);
            for (Object sub : table.getSubHtmlList()) {
                // The body is written apart with only its start tag, so the rows can stream into
                // it one by one.
                if (sub != body) {
                    ((Html) sub).writeHtml(writer);
                }
            }
            body.writeBegin(writer);
        }
    }

    protected void writeRow(Tag body, Tag tr) {
        if (enabled) {
            tr.writeHtml(writer);
        } else {
            // Not yet enabled, the row goes into the body tag as usual.
            super.writeRow(body, tr);
        }
    }

    /**
     * When enabled, closes the written table and gives an empty tag, as the table is already out.
     */
    protected Tag endTable(Tag table) {
        if (!enabled) {
            return table;
        }
        // Only the start of the body was written, so its end tag is written by hand before the
        // table is closed.
        writer.print("</tbody>");
        table.writeEnd(writer);
        writer.flush();
        // The table is already out, so adding the returned empty span to a page writes it only
        // once.
        return new Tag("span");
    }
}
