/*
 * Serves op "printer_offset". It makes sure the print offset tables exist, then dispatches the
 * request's cmd to the two receivers. It also looks up printer offsets for a session's remote
 * address and web title.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.stable.fun.Service;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.core.db.PlatformXDB;
import com.fr.web.platform.tables.PrintOffsetTables;

import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PrintOffsetCalculator implements Service {
    /**
     * Static, so one flag is shared by all instances. It is set before the tables are created, so
     * a failed creation is logged and not retried; the check-and-set is not synchronized.
     */
    private static boolean initialized = false;
    /**
     * Candidate handlers that WebActionsDispatcher matches against the cmd of each request.
     */
    private RequestCMDReceiver[] receivers = new RequestCMDReceiver[]{
			new PrintOffsetCalculator2(),
			new PtSubmitAction(),
	};

    @Override
    public String actionOP() {
        return "printer_offset";
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String op, String cmd) throws Exception {
        initPrintOffsetTables();
        WebActionsDispatcher.dealForActionCMD(req, res, cmd, receivers);
    }
    
    private static void initPrintOffsetTables(){
    	if(initialized){
    		return;
    	}
    	initialized = true;
    	PrintOffsetTables ts = new PrintOffsetTables();
    	Connection conn = null;
    	try{
    		conn = PlatformXDB.getDB().createConnection();
    		// Table generation uses a fresh platform database connection, which the finally block
    		// closes even when generation fails.
    		ts.generatorModuleTables(conn);
    	}catch(Exception e){
    		FRContext.getLogger().error(e.getMessage(), e);
    	}finally{
    		try {
    			if(conn != null){
    				conn.close();
    			}
    		} catch (SQLException e) {
    			FRContext.getLogger().error(e.getMessage(), e);
    		}
    	}
    }
    
	public float[] getOffsets(ReportSessionIDInfor sessionInfor){
		initPrintOffsetTables();
    	// Tables are ensured first because the offset lookup reads them. A PrinterOffsetFilter is
    	// passed as the lookup filter.
    	return PrintOffsetCalculator2.findOffsets(sessionInfor.getRemoteAddress(), sessionInfor.getWebTitle(), new PrinterOffsetFilter());
    }
}
