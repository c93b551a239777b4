package com.fr.web.core;

import java.io.PrintWriter;

/**
 * The stream writer of the analysis (tree) sheets: their rows are written as soon as built.
 */
public class TreeHTMLStreamWriter extends HTMLStreamWriter {

    public TreeHTMLStreamWriter(PrintWriter writer) {
        super(writer);
    }
}
