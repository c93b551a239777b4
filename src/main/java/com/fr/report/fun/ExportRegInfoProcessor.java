package com.fr.report.fun;

import javax.servlet.http.HttpServletRequest;

import java.io.PrintWriter;

/**
 * Plugin hook: writes the registration prompt of a page.
 */
public interface ExportRegInfoProcessor {

    /**
     * Writes the prompt directly into the page through the given writer.
     */
    void addPromptDiv(HttpServletRequest req, PrintWriter writer);
}
