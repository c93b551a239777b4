/*
 * Entry point over a report session. On construction it replays stashed edit data from the
 * session's stash_data attribute into each report. It keeps one WriteResultReportWrapper per
 * report index. The wrappers are built lazily on the first getReports or getReport call, and
 * rebuilt after reCalculateAllSheets recalculates every sheet with the session parameters.
 */
package com.fr.report.enhancement.engine.write.wrapper.impl;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteResultBookDataProvider;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteResultReportDataProvider;
import com.fr.report.report.WriteECReport;
import com.fr.stable.StringUtils;
import com.fr.stable.collections.map.IntMap;
import com.fr.stable.web.Repository;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.write.cal.WB;

/**
 * cpt报表包装的入口类
 */
@SuppressWarnings({"ConstantConditions"})
public class WriteResultBookWrapper implements WriteResultBookDataProvider {

    private ReportSessionIDInfor sessionIDInfor;
    // Keyed by report index from 0 to count minus 1; an empty map means the wrappers are not yet
    // built.
    private IntMap<WriteResultReportDataProvider> reportWrappers = new IntMap<WriteResultReportDataProvider>();


    public static WriteResultBookWrapper create(ReportSessionIDInfor sessionIDInfor) {
        return new WriteResultBookWrapper(sessionIDInfor);
    }

    public WriteResultBookWrapper(ReportSessionIDInfor sessionIDInfor) {
        this.sessionIDInfor = sessionIDInfor;

        init();
    }


    // ------- init data ------------

    /**
     * 初始化参数数据
     */
    private void init() {
        initStashData();
    }

    /**
     * 同步刷新过的参数
     */
    private void initStashData() {
        // The attribute holds a JSON array with one object per report index, in report order; a
        // blank or missing value skips the import.
        String json = (String) sessionIDInfor.getAttribute("stash_data");
        if (StringUtils.isNotBlank(json)) {
            try {
                JSONArray stashDatas = new JSONArray(json);
                int reportCount = sessionIDInfor.getReportCount();
                for (int i = 0; i < reportCount; i++) {
                    WriteECReport report = (WriteECReport) sessionIDInfor.getReport2Show(i);
                    JSONObject jo = (JSONObject) stashDatas.get(i);
                    // An empty object means that report has nothing stashed. Otherwise the cvs,
                    // irs, drs, rs and cvst entries are read and passed to importStashData.
                    if (jo.length() > 0) {
                        JSONObject cvsJo = jo.getJSONObject("cvs");
                        JSONArray irs = jo.getJSONArray("irs");
                        JSONArray drs = jo.getJSONArray("drs");
                        JSONArray rs = jo.getJSONArray("rs");
                        JSONObject cvMap = jo.getJSONObject("cvst");
                        report.importStashData(cvsJo, rs, irs, drs, cvMap);
                    }
                }
            } catch (JSONException ignored) {

            }
        }

    }

    // ------ 业务方法 ---------------

    public IntMap<WriteResultReportDataProvider> getReports(Repository repository) {
        // The map is built only when empty, so the repository from the first call is the one the
        // wrappers hold.
        if (reportWrappers.size == 0) {
            initReports(repository);
        }
        return reportWrappers;
    }

    /**
     * 初始化所有报表
     */
    private void initReports(Repository repository) {
        reportWrappers.clear();
        int reportCount = sessionIDInfor.getReportCount();
        for (int i = 0; i < reportCount; i++) {
            reportWrappers.put(i, new WriteResultReportWrapper(sessionIDInfor, repository, i));
        }
    }


    /**
     * 获得cpt
     */
    public WriteResultReportDataProvider getReport(int index, Repository repository) {
        // Valid indexes run from 0 to report count minus 1; with 3 reports, index 3 or -1 throws.
        if (index >= sessionIDInfor.getReportCount() || index <= -1) {
            throw new IndexOutOfBoundsException("report of this index: " + index + " does not exist");
        }
        if (reportWrappers.size == 0) {
            initReports(repository);
        }
        return reportWrappers.get(index);
    }


    @Override
    public void reCalculateAllSheets(Repository repository) {
        int reportCount = sessionIDInfor.getReportCount();
        for (int i = 0; i < reportCount; i++) {
            ((WB) sessionIDInfor.getReport2Show(i)).
                    recalculate(null, sessionIDInfor.getParameterMap());
        }
        // Always rebuilds, since initReports clears the map first, so wrappers fetched before this
        // call are no longer the ones held.
        initReports(repository);
    }
}
