package com.fr.print;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs PrintApplet as a browser page hosted it: gives it its parameters (each argument
 * name=value, e.g. url=http://localhost:8080/ReportServer?op=fr_applet&amp;cmd=print&amp;sessionID=ID,
 * printerName=File Printer, index=1-2) and calls init, which prints.
 */
public class PrintAppletExample {

    public static void main(String[] args) {
        final Map<String, String> parameters = new HashMap<String, String>();
        for (String arg : args) {
            int eq = arg.indexOf('=');
            // The argument is split at its first '=' only, so a url value keeps its own '=' signs.
            parameters.put(arg.substring(0, eq), arg.substring(eq + 1));
        }
        PrintApplet applet = new PrintApplet();
        applet.setStub(new AppletStub() {
            public String getParameter(String name) {
                // A parameter not passed on the command line reads as null.
                return parameters.get(name);
            }

            public boolean isActive() {
                return true;
            }

            public URL getDocumentBase() {
                return null;
            }

            public URL getCodeBase() {
                return null;
            }

            public AppletContext getAppletContext() {
                return null;
            }

            public void appletResize(int width, int height) {
            }
        });
        // Nothing calls start, so all the work happens in init.
        applet.init();
    }
}
