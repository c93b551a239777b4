/*
 * Holds a report's write-back settings: an ordered list of submit visitors and a list of
 * verifiers, with XML reading and writing, deep cloning, and a row/column shift that produces an
 * adjusted copy. Submitting walks the visitors in list order. Before each visitor runs, a JDBC
 * connection is found or opened for the database it names, keyed by database name, so visitors on
 * the same database share one connection and one transaction. In an unshared submit, the
 * connections opened are rolled back if a visitor fails and are committed and closed at the end;
 * in a shared submit, the caller's map also receives them and the caller finishes them.
 */
package com.fr.report.write;

import com.fr.base.FRContext;
import com.fr.base.ParameterMapNameSpace;
import com.fr.data.TableDataSource;
import com.fr.data.Verifier;
import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.report.extension.AttributeTarget;
import com.fr.report.report.WriteECReport;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.action.ProcessPercent;
import com.fr.write.DBManipulation;
import com.fr.write.DMLReport;
import com.fr.write.WriteException;
import com.fr.write.WriteSubmitException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ReportWriteAttr implements AttributeTarget {
    public static final String XML_TAG = "ReportWriteAttr";

    /**
     * Localized submit-error text plus a newline; submit puts it in front of the failing visitor's
     * exception message.
     */
    public static final String ERROR_PREFIX = Inter.getLocText("FR-Engine-Data_Submit_Error") + "\n";

    /**
     * Run in list order by submit; the order matters because the first visitor naming a database
     * opens the connection that later visitors on that database reuse.
     */
    private List<SubmitVisitor> submitVisitorList = new ArrayList<SubmitVisitor>();

    /**
     * May mix ValueVerifier instances with other verifiers; the boolean clearVerifiers overload
     * removes one kind or the other.
     */
    private List<Verifier> verifierList = new ArrayList<Verifier>();

    public ReportWriteAttr() {

    }

    public int getSubmitVisitorCount() {
        return submitVisitorList.size();
    }

    public SubmitVisitor getSubmitVisitor(int i) {
        return submitVisitorList.get(i);
    }

    public void addSubmitVisitor(SubmitVisitor submit) {
        submitVisitorList.add(submit);
    }

    /**
     * The name is set on the visitor itself before it is appended, which is how the old-format
     * reader attaches the name taken from the XML attribute.
     */
    public void addSubmitVisitor(String name, SubmitVisitor submit) {
        submit.setName(name);
        submitVisitorList.add(submit);
    }

    public void clearSubmitVisitors() {
        submitVisitorList.clear();
    }

    public void addVerifier(Verifier verifier) {
        verifierList.add(verifier);
    }

    /**
     * Matching uses the verifier's own name, not the name argument. Each listed verifier whose
     * name equals the new one receives its items, and the new verifier is not added; it is
     * appended only when none matches. Example: a listed "v1" with 2 items plus a new "v1" with 3
     * leaves one "v1" holding 5 items.
     */
    public void addVerifier(String name, Verifier verifier) {
        boolean contains = false;

        for (Verifier v : verifierList) {
            if (ComparatorUtils.equals(v.getName(), verifier.getName())) {
                contains = true;
                int i = 0;
                for (int size = verifier.getVerifyItemsCount(); i < size; i++) {
                    v.addVerifyItem(verifier.getVerifyItem(i));
                }
            }
        }
        if (!contains) {
            verifierList.add(verifier);
        }
    }

    public void removeVerifier(int idx) {
        verifierList.remove(idx);
    }

    public int getVerifierCount() {
        return verifierList.size();
    }

    /**
     * Counts only ValueVerifier instances, so this can be lower than getVerifierCount.
     */
    public int getValueVerifierCount() {
        int count = 0;
        for (int i = 0; i < verifierList.size(); i++) {
            if (getVerifier(i) instanceof ValueVerifier) {
                count++;
            }
        }
        return count;
    }

    public Verifier getVerifier(int idx) {
        return (Verifier) verifierList.get(idx);
    }

    public void clearVerifiers() {
        verifierList.clear();
    }

    /**
     * With true, removes every ValueVerifier; with false, removes every verifier that is not one.
     * The index advances only when an entry is kept, because a removal shifts the next entry into
     * the current slot. Example with true on [value A, other B, value C]: A is removed at 0, B is
     * kept, C is removed at 1, leaving [B].
     */
    public void clearVerifiers(boolean isClearValueVerifier) {
        for (int i = 0, size = verifierList.size(); i < size; ) {
            if (i >= verifierList.size()) {
                break;
            }
            Object obj = verifierList.get(i);
            if (needToRemove(isClearValueVerifier, obj)) {
                verifierList.remove(i);
            } else {
                i++;
            }
        }
    }

    /**
     * True exactly when the entry's kind matches the one being cleared: a ValueVerifier when the
     * flag is set, any other object when it is not.
     */
    private boolean needToRemove(boolean isClearValueVerifier, Object obj) {
        return (isClearValueVerifier && obj instanceof ValueVerifier) ||
                (!isClearValueVerifier && !(obj instanceof ValueVerifier));
    }

    /**
     * Unshared submit with a fresh caller map, so the connections opened here are committed or
     * rolled back and closed within this call.
     */
    public void submit(WriteECReport report, TableDataSource ds, Map<String, ProcessPercent> percentMap) throws WriteException {
        submit(report, ds, percentMap, false, new HashMap<String, Connection>());
    }

    /**
     * 执行所有提交
     *
     * @param isShare WorkBook提交时为true,此时连接由外面的WorkBook模块统一处理
     * @param sContMap 外面传过来的连接
     * @throws WriteSubmitException
     */
    public void submit(WriteECReport report,
                       TableDataSource ds,
                       Map<String, ProcessPercent> percentMap, boolean isShare, Map<String, Connection> sContMap) throws WriteSubmitException {
        // The first progress call passes true with the visitor count and runs even when the list
        // is empty; each loop step then passes false with the visitor's index.
        ProcessPercent percent = percentMap.get(ProcessPercent.PERCENT_TAG);
        ProcessPercent.setProgress(percent, (short) 2, true, submitVisitorList.size());

        if (submitVisitorList.isEmpty()) {
            FRContext.getLogger().info("No Sumbitter defined!");
            return;
        }
        //connections中存放要提交的Connection
        Map<String, Connection> connections = new HashMap<String, Connection>();

        try {

            //提交
            for (int i = 0, size = submitVisitorList.size(); i < size; i++) {
                ProcessPercent.setProgress(percent, (short) 2, false, i);
                final SubmitVisitor submitVisitor = submitVisitorList.get(i);
                try {
                    // The connection is chosen and handed to the visitor before execute, so the
                    // visitor runs on the per-database connection shared with earlier visitors.
                    dealWithConn(submitVisitor, isShare, sContMap, connections, report, ds, percentMap);
                    submitVisitor.execute(report, ds, percentMap);
                } catch (Exception e) {
                    // Rollback happens here only in the unshared case, and it covers every
                    // connection opened so far in this call; in the shared case the caller rolls
                    // back. The finally block still runs afterwards.
                    if (!isShare) {
                        for (Map.Entry<String, Connection> entry : connections.entrySet()) {
                            DBUtils.rollback(entry.getValue());
                        }
                    }
                    // The thrown exception records whether the failing visitor is built-in;
                    // SubmitHelper copies that flag onto its own exception together with the
                    // report index.
                    throw new WriteSubmitException(ERROR_PREFIX + e.getMessage(), e).setBuiltinFail(submitVisitor.isBuiltin());
                }
            }
        } finally {
            // Runs whether the loop finished or threw; in the unshared case it commits and closes
            // every connection in the map.
            dealWithCommitFinally(isShare, connections);
        }
    }


    /**
     * 为提交准备连接
     *
     * @param isShare WorkBook提交时为true,此时连接由外面的WorkBook模块统一处理
     * @param sContMap 外面传过来的连接
     * @param connections 用来存放要提交的Connection
     */
    private void dealWithConn(SubmitVisitor submitVisitor, boolean isShare, Map<String, Connection> sContMap, Map<String, Connection> connections,
                              WriteECReport report, TableDataSource ds, Map percentMap) throws WriteException {
        // Picks the connection by visitor type, and any other type gets null. setConnection is
        // called in every case, so the visitor is always handed a value, null included.
        Connection conn = null;
        if (submitVisitor instanceof BuiltInSQLSubmiter) {
            conn = dealWithConnOfBuiltInSQLSubmiter(submitVisitor, isShare, sContMap, connections, report, ds, percentMap);
        } else if (submitVisitor instanceof FreeSQLSubmiter) {
            conn = dealWithConnOfFreeSQLSubmiter(submitVisitor, isShare, sContMap, connections, report, ds, percentMap);
        } else if (submitVisitor instanceof WClassSubmiter) {
            conn = dealWithConnOfWClassSubmiter(submitVisitor, isShare, sContMap, connections, report, ds, percentMap);
        }
        submitVisitor.setConnection(conn);
    }

    /**
     * 处理好内置的BuiltInSQLSubmiter
     *
     * @param isShare WorkBook提交时为true,此时连接由外面的WorkBook模块统一处理
     * @param sContMap 外面传过来的连接
     * @param connections 用来存放要提交的Connection
     * @return 处理好的Connection，没有DML配置时返回null
     * @throws WriteException
     *          无法创建连接时
     */
    private Connection dealWithConnOfBuiltInSQLSubmiter(SubmitVisitor submitVisitor, boolean isShare, Map<String, Connection> sContMap, Map<String, Connection> connections,
                                       WriteECReport report, TableDataSource ds, Map percentMap) throws WriteException {
        Connection conn = null;
        String dbname = null;
        // The calculator carries the report, the data source and the progress-map parameters, so
        // the database name evaluated through it can depend on them.
        Calculator cal = Calculator.createCalculator();
        cal.setAttribute(DMLReport.KEY, report);
        cal.setAttribute(TableDataSource.KEY, ds);
        cal.pushNameSpace(ParameterMapNameSpace.create(percentMap));
        DBManipulation dbm = ((BuiltInSQLSubmiter) submitVisitor).getDBManipulation();
        // Without a DML config, no database is resolved and null is returned, which leaves the
        // visitor without a connection.
        if (dbm.getDmlConfig() != null) {
            dbname = dbm.getDBName(cal);
            NameDatabaseConnection nconn = new NameDatabaseConnection(dbname);
            //检查已经存在的Connection
            conn = connections.get(dbname);
            if (conn == null && isShare) {
                conn = sContMap.get(dbname);
            }
            if (conn == null) {
                //conn只创建一次，这个conn提供给下个相同库引用的submit使用
                try {
                    conn = nconn.createConnection();
                    // A driver that rejects manual commit is tolerated, and the connection keeps
                    // its existing mode; if that is auto-commit, the final commit step skips it
                    // because getAutoCommit returns true.
                    try {
                        conn.setAutoCommit(false);
                    } catch (SQLException e) {
                        //Ignore
                    }
                    // Stored in both maps: the local map drives commit and rollback in the
                    // unshared case, and the caller's map lets later reports in a shared workbook
                    // submit reuse the connection and lets the caller finish it.
                    connections.put(dbname, conn);
                    sContMap.put(dbname, conn);
                } catch (Exception ex) {
                    // A failure to open surfaces as a WriteException carrying the localized
                    // cannot-connect text, the configured database name and the cause's message.
                    throw new WriteException(Inter.getLocText("Utils-Can_not_create_connection") + ":"
                            + dbm.getDBName() + "\n"
                            + ex.getMessage(), ex);
                }
            }
        }
        return conn;
    }

    /**
     * 处理好内置的FreeSQLSubmiter
     *
     * @param isShare WorkBook提交时为true,此时连接由外面的WorkBook模块统一处理
     * @param sContMap 外面传过来的连接
     * @param connections 用来存放要提交的Connection
     * @return FreeSQLSubmiter必须得连接，因此总是会返回处理好的Connection
     * @throws WriteException
     *          无法创建连接时
     */
    private Connection dealWithConnOfFreeSQLSubmiter(SubmitVisitor submitVisitor, boolean isShare, Map<String, Connection> sContMap, Map<String, Connection> connections,
                                    WriteECReport report, TableDataSource ds, Map percentMap) throws WriteException {
        // Same lookup and creation as the built-in case, but the name is the submitter's fixed
        // database name, read with no calculator and no null check.
        Connection conn = null;
        NameDatabaseConnection nconn = new NameDatabaseConnection(((FreeSQLSubmiter) submitVisitor).getDBName());
        //检查已经存在的Connection
        conn = connections.get(((FreeSQLSubmiter) submitVisitor).getDBName());
        if (conn == null && isShare) {
            conn = sContMap.get(((FreeSQLSubmiter) submitVisitor).getDBName());
        }
        if (conn == null) {
            //conn只创建一次，这个conn提供给下个相同库引用的submit使用
            try {
                conn = nconn.createConnection();
                try {
                    conn.setAutoCommit(false);
                } catch (SQLException e) {//ignore
                }
                connections.put(((FreeSQLSubmiter) submitVisitor).getDBName(), conn);
                sContMap.put(((FreeSQLSubmiter) submitVisitor).getDBName(), conn);
            } catch (Exception ex) {
                DBUtils.rollback(conn);
                throw new WriteException("can't connect to Database: " + ((FreeSQLSubmiter) submitVisitor).getDBName() + "\n" + ex.getMessage(), ex);
            }
        }
        return conn;
    }

    /**
     * 处理好内置的WClassSubmiter
     *
     * @param isShare WorkBook提交时为true,此时连接由外面的WorkBook模块统一处理
     * @param sContMap 外面传过来的连接
     * @param connections 用来存放要提交的Connection
     * @return WClassSubmiter的连接与具体的实现有关，可能不用连接，此时总是会返回null
     * @throws WriteException
     *          无法创建连接时
     */
    private Connection dealWithConnOfWClassSubmiter(SubmitVisitor submitVisitor, boolean isShare, Map<String, Connection> sContMap, Map<String, Connection> connections,
                                   WriteECReport report, TableDataSource ds, Map percentMap) throws WriteException {
        Connection conn = null;
        String dbname;
        // The name comes from the submitter's task, evaluated against a calculator built as in the
        // built-in case; a null name skips the connection step and null is returned.
        Calculator cal = Calculator.createCalculator();
        cal.setAttribute(DMLReport.KEY, report);
        cal.setAttribute(TableDataSource.KEY, ds);
        cal.pushNameSpace(ParameterMapNameSpace.create(percentMap));
        dbname = ((WClassSubmiter) submitVisitor).getDBName(cal);
        if (dbname != null) {
            NameDatabaseConnection nconn = new NameDatabaseConnection(dbname);
            //检查已经存在的Connection
            conn = connections.get(dbname);
            if (conn == null && isShare) {
                conn = sContMap.get(dbname);
            }
            if (conn == null) {
                //conn只创建一次，这个conn提供给下个相同库引用的submit使用
                try {
                    conn = nconn.createConnection();
                    try {
                        conn.setAutoCommit(false);
                    } catch (SQLException e) {//ignore
                    }
                    connections.put(dbname, conn);
                    sContMap.put(dbname, conn);
                } catch (Exception ex) {
                    DBUtils.rollback(conn);
                    throw new WriteException("can't connect to Database: " + dbname + "\n" + ex.getMessage(), ex);
                }
            }
        }
        return conn;
    }

    /**
     * 提交并关闭连接；isShare为true时这里不做任何事情，由外面的模块统一处理
     *
     * @param isShare WorkBook提交时为true,此时连接由外面的WorkBook模块统一处理
     * @param connections 用来存放要提交的Connection
     * @throws WriteSubmitException
     *          提交失败时
     */
    private void dealWithCommitFinally(boolean isShare, Map connections) throws WriteSubmitException {
        if (!isShare) {
            //提交
            for (Iterator iterator = connections.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry entry = (Map.Entry) iterator.next();
                Connection conn = (Connection) entry.getValue();

                try {
                    if (conn != null && !conn.isClosed()) {
                        try {
                            if (!conn.getAutoCommit()) {
                                conn.commit();
                            }
                        } catch (SQLException ex) {
                            // On a failed commit, this connection is rolled back, and every entry
                            // not yet visited is rolled back and closed before the throw; the
                            // finally below closes this one.
                            DBUtils.rollback(conn);
                            while (iterator.hasNext()) {
                                Connection toRollBack = (Connection) ((Map.Entry) iterator.next()).getValue();
                                DBUtils.rollback(toRollBack);
                                DBUtils.closeConnection(toRollBack);
                            }
                            throw new WriteSubmitException("Could not commit to Database : "
                                    + entry.getKey() + "\n" + ex.getMessage(), ex);
                        }
                    }
                } catch (SQLException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                } finally {
                    DBUtils.closeConnection(conn);
                }
            }
        }
    }


    /**
     * The shift is applied to a clone, which is added to the worksheet, while this instance keeps
     * its old references; obj is returned unchanged.
     */
    public Object __mod_column_row(MOD_COLUMN_ROW obj, WorkSheet ws) {
        ReportWriteAttr tmpWriteAttr = null;
        try {
            tmpWriteAttr = (ReportWriteAttr) clone();
        } catch (CloneNotSupportedException ignore) {
            FRLogger.getLogger().error(ignore.getMessage());
        }
        // __mod_column_row通知每个Verifier和Submiter要更新公式或Operator的行列。
        __mod_report_write_attr(obj, tmpWriteAttr);
        ws.addAttributeTarget(tmpWriteAttr);
        return obj;

    }

    /**
     * Passes the shift to every submit visitor, then to every verifier; a null target, as left by
     * a failed clone, is skipped.
     */
    private void __mod_report_write_attr(MOD_COLUMN_ROW obj, ReportWriteAttr writAttr) {
        if (writAttr == null) return;
        for (int x = 0, len = writAttr.getSubmitVisitorCount(); x < len; x++) {
            writAttr.getSubmitVisitor(x).__mod_column_row(obj);
        }
        for (int x = 0, len = writAttr.getVerifierCount(); x < len; x++) {
            writAttr.getVerifier(x).__mod_column_row(obj);
        }
    }

    public String xmlTag() {
        return XML_TAG;
    }

    /**
     * Called for each child node. SubmitVisitor and TopVerifier are the tags writeXML emits, while
     * Verifier and Submiter are only read and never written, so a document using them is written
     * back with the new tags. Other child tags are ignored.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String name = reader.getTagName();
            if ("SubmitVisitor".equals(name)) {
                addSubmitVisitor((SubmitVisitor) GeneralXMLTools.readXMLable(reader));
            } else if ("TopVerifier".equals(name)) {
                addVerifier((Verifier) GeneralXMLTools.readXMLable(reader));
            } else if ("Verifier".equals(name)) { // 兼容代码
                readOldVerifier(reader);
            } else if ("Submiter".equals(name)) { //兼容代码
                readOldSubmitter(reader);
            }
        }
    }

    /**
     * Needs both the class and name attributes; otherwise the element is skipped without error. A
     * class name ending in "VV" becomes a ValueVerifier without loading any class, and any other
     * class is instantiated reflectively, with a failure logged and the element dropped. The name
     * is set before the body is read, and the result is merged through addVerifier's name
     * matching.
     */
    private void readOldVerifier(XMLableReader reader) {
        Verifier verifier = null;

        String className = null;
        String attrClassname;
        if ((attrClassname = reader.getAttrAsString("class", null)) != null) {
            className = attrClassname;
        }

        String verifierName = null;
        String attrVerifierName;
        if ((attrVerifierName = reader.getAttrAsString("name", null)) != null) {
            verifierName = attrVerifierName;
        }

        if (className != null && verifierName != null) {
            // 升级, 建立新类型
            if (className.endsWith("VV")) {
                verifier = new ValueVerifier();
            } else {
                try {
                    verifier = (Verifier) reader.getAttrAsClass().newInstance();
                } catch (Exception exc) {
                    FRContext.getLogger().errorWithServerLevel("Load class with name: " + attrVerifierName, exc);
                    return;
                }
            }
            verifier.setName(verifierName);
            reader.readXMLObject(verifier);

            addVerifier(verifierName, verifier);
        }
    }

    /**
     * Like the verifier reader, it requires both attributes. Known suffixes map straight to
     * BuiltInSQLSubmiter, FreeSQLSubmiter or CompatibleClassSubmiter, other classes are created
     * reflectively, and a creation failure drops the element. The name attribute is applied
     * through addSubmitVisitor after the body is read.
     */
    private void readOldSubmitter(XMLableReader reader) {
        SubmitVisitor submiter = null;

        String className = null;
        String attrClassname;
        if ((attrClassname = reader.getAttrAsString("class", null)) != null) {
            className = attrClassname;
        }
        String submitName = null;
        String attrSubmitName;
        if ((attrSubmitName = reader.getAttrAsString("name", null)) != null) {
            submitName = attrSubmitName;
        }

        if (className != null && submitName != null) {
            if (className.endsWith(".BuiltInSQLSubmiter")) {
                submiter = new BuiltInSQLSubmiter();
            } else if (className.endsWith(".FreeSQLSubmiter")) {
                submiter = new FreeSQLSubmiter();
            } else if (className.endsWith(".ClassSubmiter")) {
                submiter = new CompatibleClassSubmiter();
            } else {
                try {
                    submiter = (SubmitVisitor) reader.getAttrAsClass().newInstance();
                } catch (Exception exc) {
                    FRContext.getLogger().errorWithServerLevel("Load class with name: " + attrSubmitName, exc);
                    return;
                }
            }
            reader.readXMLObject(submiter);
            addSubmitVisitor(submitName, submiter);
        }
    }

    /**
     * Visitors are written before verifiers, each in list order, so reading back restores both
     * lists in the same order.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);

        int count = getSubmitVisitorCount();
        for (int i = 0; i < count; i++) {
            GeneralXMLTools.writeXMLable(writer, getSubmitVisitor(i), "SubmitVisitor");
        }
        count = getVerifierCount();
        for (int i = 0; i < count; i++) {
            GeneralXMLTools.writeXMLable(writer, getVerifier(i), "TopVerifier");
        }
        writer.end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        ReportWriteAttr newReportWriteAttr = (ReportWriteAttr) super.clone();
        if (this.submitVisitorList != null) {
            newReportWriteAttr.submitVisitorList = new ArrayList<SubmitVisitor>();
            for (int i = 0; i < this.submitVisitorList.size(); i++) {
                newReportWriteAttr.submitVisitorList.add((SubmitVisitor) this.submitVisitorList.get(i).clone());
            }
        }

        if (this.verifierList != null) {
            newReportWriteAttr.verifierList = new ArrayList<Verifier>();
            for (int i = 0; i < this.verifierList.size(); i++) {
                newReportWriteAttr.verifierList.add((Verifier) this.verifierList.get(i).clone());
            }
        }
        return newReportWriteAttr;
    }
}
