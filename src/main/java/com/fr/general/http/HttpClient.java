package com.fr.general.http;

import javax.servlet.http.HttpServletRequest;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Reads what a client (like the remote designer) sends to the server.
 */
public class HttpClient {

    private HttpClient() {
    }

    /**
     * The body of the request, unzipped when it came gzip-encoded.
     */
    public static InputStream getInputStream(HttpServletRequest req) throws IOException {
        InputStream in = req.getInputStream();
        String encoding = req.getHeader("Content-Encoding");
        // Matches "gzip" anywhere in the header, case ignored, so "x-gzip" is also unzipped; any
        // other encoding is returned as read.
        if (encoding != null && encoding.toLowerCase().indexOf("gzip") >= 0) {
            return new GZIPInputStream(in);
        }
        return in;
    }
}
