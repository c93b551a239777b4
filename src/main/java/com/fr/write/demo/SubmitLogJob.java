package com.fr.write.demo;

import com.fr.data.SubmitJob;
import com.fr.data.SubmitTask;
import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;

/**
 * The submit job of the sample fill-in template Purchases.cpt: records each submit in the table
 * SUBMIT_LOG of the demo database, on the connection (and so in the transaction) of the submit;
 * run on its own (as a custom event) it opens a connection of its own.
 */
public class SubmitLogJob implements SubmitJob {

    /**
     * The database the job writes to, so that the submit gives it its connection.
     */
    public String getDBName(Calculator calculator) {
        return "FRDemo";
    }

    public void doJob(Calculator calculator) throws Exception {
        // The submit puts its connection under CONNECTION_KEY. When the job runs on its own, the
        // attribute is missing and a connection is opened here.
        Connection given = (Connection) calculator.getAttribute(SubmitTask.CONNECTION_KEY);
        Connection conn = given == null ? new NameDatabaseConnection(getDBName(calculator)).createConnection() : given;
        try {
            PreparedStatement ps = conn.prepareStatement("INSERT INTO SUBMIT_LOG (SUBMITTED_AT) VALUES (?)");
            // The time is the clock of this server, not of the database.
            ps.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
            ps.executeUpdate();
            ps.close();
        } finally {
            // Only a connection opened here is closed. The given one belongs to the submit and
            // stays open for its transaction.
            if (given == null) {
                DBUtils.closeConnection(conn);
            }
        }
    }

    /**
     * The job has no settings, so there is nothing to read or write as XML.
     */
    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
