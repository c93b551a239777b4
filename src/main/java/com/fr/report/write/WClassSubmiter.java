/*
 * Submit visitor that runs a configured SubmitJob through a proxy task obtained from
 * SubmitJobProxyHandler. ReportWriteAttr first calls getDBName to choose a connection, then
 * setConnection, then execute. Execute hands that connection to the task and runs it with a
 * calculator holding the report, the data source and the progress-map parameters.
 */
package com.fr.report.write;

import com.fr.base.ParameterMapNameSpace;
import com.fr.data.ClassSubmitJob;
import com.fr.data.SubmitJob;
import com.fr.data.SubmitJobProxyHandler;
import com.fr.data.SubmitTask;
import com.fr.data.TableDataSource;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.report.report.Report;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.write.DMLReport;
import com.fr.write.WClassSubmiterProvider;

import java.sql.Connection;
import java.util.Map;

public class WClassSubmiter extends AbstractSubmitVisitor implements WClassSubmiterProvider {
    /**
     * The job and its proxy task are kept in step: each setter call or XML read that changes the
     * job also replaces the proxy.
     */
    private SubmitJob submitJob = null;
    private SubmitTask submitTask = null;
    private String dbName = null;
    private Connection connection = null;


    public WClassSubmiter() {

    }

    @Override
    public void execute(Report report, TableDataSource ds, Map percentMap) throws Exception {
        try {
            super.execute(report, ds, percentMap);
        } catch (MismatchException ex) {
            return;
        }

        if (submitTask == null) {
            return;
        }
        Calculator cal = Calculator.createCalculator();
        cal.setAttribute(DMLReport.KEY, report);
        cal.setAttribute(TableDataSource.KEY, ds);
        cal.pushNameSpace(ParameterMapNameSpace.create(percentMap));
        // The connection is null when no database name was resolved, and the task receives it as
        // is.
        submitTask.setConnection(connection);
        submitTask.doJob(cal);
    }

    public SubmitJob getSubmitJob() {
        return this.submitJob;
    }

    public void setSubmitJob(SubmitJob submitJob) {
        this.submitJob = submitJob;
        this.submitTask = SubmitJobProxyHandler.proxy(submitJob);
    }

    /**
     * 获取连接
     * <p/>
     * @return 返回连接
     */
    public Connection getConnection() {
        return connection;
    }

    /**
     * 动态给连接赋值
     * <p/>
     * @param connection 连接
     */
    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    // 读取XML信息
    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);

        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            // SubmitJob and SubmitTask tags are read as a generic XMLable, while a ClassSubmitJob
            // tag is read into a new ClassSubmitJob; in both cases the proxy is rebuilt.
            if ("SubmitJob".equals(tag) || "SubmitTask".equals(tag)) {
                submitJob = (SubmitJob) GeneralXMLTools.readXMLable(reader);
                submitTask = SubmitJobProxyHandler.proxy(submitJob);
            } else if ("ClassSubmitJob".equals(reader.getTagName())) {
                ClassSubmitJob job = new ClassSubmitJob();
                reader.readXMLObject(job);
                submitJob = job;
                submitTask = SubmitJobProxyHandler.proxy(submitJob);
            }
        }
    }

    // 输出XML信息
    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);

        // Written only under the SubmitTask tag, which readXML accepts, so a job read from a
        // ClassSubmitJob tag is written back under SubmitTask.
        if (submitJob != null) {
            GeneralXMLTools.writeXMLable(writer, submitJob, "SubmitTask");
        }
    }

    /**
     * Evaluates the name through the proxy task and keeps the latest result in dbName.
     */
    public String getDBName(Calculator cal) {
        this.dbName = this.submitTask.getDBName(cal);
        return this.dbName;
    }
}
