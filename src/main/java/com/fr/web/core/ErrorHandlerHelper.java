package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.stable.CodeUtils;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.PrintWriter;

/**
 * Gives the handler that writes the error page.
 */
public class ErrorHandlerHelper {

    /**
     * One handler serves every request, so it must keep no per-request state.
     */
    private static final ErrorHandler ERROR_HANDLER = new DefaultErrorHandler();

    private ErrorHandlerHelper() {
    }

    /**
     * @return the error handler in use
     */
    public static ErrorHandler getErrorHandler() {
        return ERROR_HANDLER;
    }

    /**
     * Writes a small html page with the escaped message.
     */
    private static class DefaultErrorHandler implements ErrorHandler {

        public void error(HttpServletRequest req, HttpServletResponse res, String message) {
            FRContext.getLogger().error(message);
            writePage(res, message);
        }

        public void error(HttpServletRequest req, HttpServletResponse res, Exception e) {
            // With no exception the page says "Unknown error."; with an exception that has no
            // message it shows the simple class name, such as "NullPointerException".
            String message = e == null ? null : e.getMessage();
            if (message == null) {
                message = e == null ? "Unknown error." : e.getClass().getSimpleName();
            }
            FRContext.getLogger().error(message, e);
            writePage(res, message);
        }

        private void writePage(HttpServletResponse res, String message) {
            try {
                // A committed response can no longer be reset, so the page is then written after
                // whatever was already sent, under the content type already chosen.
                if (!res.isCommitted()) {
                    res.resetBuffer();
                    res.setContentType("text/html;charset=UTF-8");
                }
                PrintWriter writer = WebUtils.createPrintWriter(res);
                writer.print("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>Error</title></head><body>");
                writer.print("<div class=\"fr-core-error\" style=\"margin:20px;font:14px sans-serif;color:#c00\">");
                // The message is html-escaped, so text from the failure cannot add markup to the
                // page.
                writer.print(CodeUtils.htmlEncode(message));
                writer.print("</div></body></html>");
                writer.flush();
                writer.close();
            } catch (Exception ex) {
                FRContext.getLogger().error(ex.getMessage(), ex);
            }
        }
    }
}
