package com.fr.web;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The program's start: ReportServlet as web.xml maps it, with the services that EngineModule and
 * the modules it starts register.
 */
public class ReportServletTest {

    private static final String ROOT = "fr_username=admin&fr_password=admin";

    @BeforeClass
    public static void startServer() throws Exception {
        ServerTestSupport.start();
    }

    @Test
    public void rootListsTheTemplatesUnderReportlets() throws Exception {
        ServerTestSupport.Answer answer = ServerTestSupport.get("op=fr_utils&cmd=utils_reportlets&" + ROOT);
        assertEquals(200, answer.status);
        assertTrue(answer.body, answer.body.contains("text:'GettingStarted.cpt'"));
    }

    @Test
    public void guestIsRefusedTheRootServices() throws Exception {
        assertEquals(403, ServerTestSupport.get("op=fr_utils&cmd=utils_reportlets").status);
        assertEquals(403, ServerTestSupport.get("op=fr_utils&cmd=utils_reportlets&fr_username=admin&fr_password=wrong").status);
        assertEquals(403, ServerTestSupport.get("op=ecp&cmd=ecp_test&fr_username=guest&fr_password=x").status);
    }

    @Test
    public void jsErrorGoesIntoTheServerLog() throws Exception {
        final List<String> logged = new ArrayList<String>();
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        };
        Logger.getLogger("com.fr").addHandler(handler);
        try {
            assertEquals(200, ServerTestSupport.get("op=js_log&cmd=log_js_error&message=panelBroken&trace=at+page.js").status);
        } finally {
            Logger.getLogger("com.fr").removeHandler(handler);
        }
        assertTrue(logged.toString(), logged.toString().contains("panelBroken") && logged.toString().contains("at page.js"));
    }

    @Test
    public void servicesReachTheirCommands() throws Exception {
        // a command that needs a report session answers that the session timed out
        assertTrue(ServerTestSupport.get("op=fr_dialog&cmd=parameters_d&sessionID=404").body.contains("time out"));
        assertTrue(ServerTestSupport.get("op=printer_offset&cmd=pt_offset&sessionID=404").body.contains("time out"));
        assertEquals("false", ServerTestSupport.get("op=ecp&cmd=ecp_test&" + ROOT).body.trim());
    }

    @Test
    public void aReportletGoesToItsWebletBeforeAnyServiceAndTheLicenceRefusesIt() throws Exception {
        // without a sessionID the weblet wins over the op, so fr_utils answers no 403 here
        ServerTestSupport.Answer answer = ServerTestSupport.get("reportlet=GettingStarted.cpt&op=fr_utils");
        assertTrue(answer.body, answer.body.contains("more templates than the licence allows"));
    }

    @Test
    public void unknownOpOrCommandGetsTheErrorPage() throws Exception {
        ServerTestSupport.Answer answer = ServerTestSupport.get("op=no_such_op");
        assertTrue(answer.body, answer.body.contains("no_such_op"));
        assertFalse(answer.body, answer.body.contains("Exception"));
        answer = ServerTestSupport.get("op=fr_dialog&cmd=no_such_cmd&sessionID=1");
        assertTrue(answer.body, answer.body.contains("no_such_cmd"));
    }
}
