package com.fr.base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.PrintWriter;

/**
 * Offline write: keys of the data an offline page sends, and the answer to it
 */
public class OfflineUtils {

    /**
     * The row insert/delete operations of one report
     */
    public static final String INS_ROW_ARRAY = "insRowArray";

    /**
     * The cell values filled in one report
     */
    public static final String RESULT_CELLS = "resultCells";

    private OfflineUtils() {
    }

    /**
     * Answers the offline page: writes the result as text and closes. The offline page, opened
     * from a file, reads the answers as scripts: a request naming a callback gets callback(result).
     *
     * @param req    the request
     * @param res    the response
     * @param writer the response writer
     * @param result the result
     */
    public static void offlineWrite(HttpServletRequest req, HttpServletResponse res, PrintWriter writer, Object result) {
        String callback = req.getParameter("callback");
        // A callback that is not a dotted identifier (letters, digits, _ and $, not starting with
        // a digit) is dropped, and the bare result is written instead.
        if (callback != null && !callback.matches("[A-Za-z_$][\\w$.]*")) {
            callback = null;
        }
        writer.print(callback != null ? callback + "(" + result + ")" : String.valueOf(result));
        writer.flush();
        // Closing ends the response: nothing more can be written after this call.
        writer.close();
    }
}
