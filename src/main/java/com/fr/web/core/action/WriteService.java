package com.fr.web.core.action;

import com.fr.data.NetworkHelper;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.report.Report;
import com.fr.report.worksheet.CalculatableReport;
import com.fr.stable.fun.Service;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.stable.web.Repository;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.data.WriteCalCell;
import com.fr.web.output.html.chwriter.CellHtmlWriter;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.chwriter.WriteCellWriter;
import com.fr.write.web.chwriter.WriteOfflineCellWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The requests of the write (fill-in) page, op=fr_write: the content of a sheet, the recalculation
 * after a cell was edited, appending and deleting rows, verifying, submitting and stashing the data.
 */
public class WriteService implements Service {

    /**
     * The receivers of op=fr_write; each answers to the cmd value its getCMD returns, so two
     * receivers here must not share a cmd.
     */
    private RequestCMDReceiver[] actionCMDs = new RequestCMDReceiver[]{
            new WriteContentCMD(),
            new WriteCellCalculateCMD(),
            new WritePresentAction(),
            new WriteShortcutsCMD(),
            new EditorConfigCMD(),
            new WriteVerifyCMD(),
            new SubmitReportAction(),
            new AppendRcDataAction(),
            new AppendWDataAction(),
            new DeleteRcDataAction(),
            new UndeleteDataAction(),
            new SaveContentAction(),
            new StashAction(),
            new ClearStashAction(),
            new CacheExcelAction(),
            new CleanExcelCacheCMD(),
            new ImportSheetDataAction(),
            new CustomExcelImportAction()
    };

    public WriteService() {
    }

    /**
     * The op parameter value that routes a request to this service.
     */
    public String actionOP() {
        return "fr_write";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        // op is not read here; the dispatcher picks the receiver from actionCMDs.
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, actionCMDs);
    }

    /**
     * Writes the content of a sheet of the write page (cmd=read_w_content): the cells with their
     * editors, the page when written page by page, and the data the user stashed before.
     */
    public static class WriteContentCMD extends WriteCalCell implements RequestCMDReceiver {

        public String getCMD() {
            return "read_w_content";
        }

        public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
            // Called without a session ID, the ID is read from the request parameters.
            actionCMD(req, res, NetworkHelper.getHTTPRequestSessionIDParameter(req));
        }

        public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
            readContent(req, res, sessionID);
        }

        protected CellHtmlWriter createCellWriter(Repository pool, int sheetIdx, Report rc) {
            // Only the presence of the parameter counts, so any value selects the offline writer.
            if (WebUtils.getHTTPRequestParameter(pool.getHttpServletRequest(), "isWriteOfflinePage") != null) {
                // the sheet of the offline page: the widgets carry their options and the painters are images
                return new WriteOfflineCellWriter(pool, sheetIdx, (CalculatableReport) rc);
            }
            // Both writers cast rc to CalculatableReport, so a report of any other kind throws
            // ClassCastException.
            return new WriteCellWriter(pool, sheetIdx, (CalculatableReport) rc);
        }
    }

    /**
     * Saves the value the user wrote into a cell and answers the cells whose values changed with
     * it (cmd=cal_write_cell; reportXML holds the edited cells).
     */
    public static class WriteCellCalculateCMD extends WriteCalCell implements RequestCMDReceiver {

        public String getCMD() {
            return "cal_write_cell";
        }

        public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
            actionCMD(req, res, NetworkHelper.getHTTPRequestSessionIDParameter(req));
        }

        public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
            // An unknown or timed-out session gets the error page, and nothing is saved or
            // computed.
            ReportSessionIDInfor se = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
            if (se == null) {
                ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
                return;
            }
            String reportXML = WebUtils.getHTTPRequestParameter(req, "reportXML");
            // Without reportXML the response is left empty and no cell is touched.
            if (reportXML == null) {
                return;
            }
            // Saving and recalculating under the session's lock keeps concurrent edits on the same
            // session from interleaving.
            synchronized (se) {
                Object edited = modifyCellElementValue(se, req, reportXML);
                if (edited == null) {
                    // Values saved, no edited cell named: nothing to recalculate.
                    PrintWriter pw = WebUtils.createPrintWriter(res);
                    JSONObject result = new JSONObject();
                    result.put("success", true);
                    result.put("array", new JSONArray());
                    result.write(pw);
                    pw.flush();
                    // The answer has the same shape as a recalculation with no changed cells,
                    // {"success":true,"array":[]}.
                    pw.close();
                    return;
                }
                // The edited cell is the only starting point of the recalculation.
                List cells = new ArrayList();
                cells.add(edited);
                calculateCells(se, cells, req, res);
            }
        }
    }
}
