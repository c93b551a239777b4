package com.fr.web.core.action;

import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.chart.BaseChartCollection;
import com.fr.base.chart.BaseChartPainter;
import com.fr.base.chart.chartdata.BaseTableDefinition;
import com.fr.base.chart.chartdata.TopDefinitionProvider;
import com.fr.data.TableDataSource;
import com.fr.form.FormProvider;
import com.fr.form.ui.BaseChartEditor;
import com.fr.general.data.DataModel;
import com.fr.plugin.ExtraClassManager;
import com.fr.report.cell.FloatElement;
import com.fr.report.report.ECReport;
import com.fr.script.Calculator;
import com.fr.stable.CodeUtils;
import com.fr.stable.ParameterProvider;
import com.fr.stable.bridge.ObjectHolder;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.DataModelFillProcessor;
import com.fr.stable.fun.DataSourcePoolProcessor;
import com.fr.stable.script.NameSpace;
import com.fr.stable.web.Repository;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WidgetSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handles "refresh_relate_data". It recomputes one chart with the current request parameters and
 * writes its attributes. An ID starting with "Cells__" names a cell chart, "Float__" a floating
 * element, and anything else a form widget.
 */
public class RelateDataChartAction extends AbstractChartWriter implements ActionCMD {

    public RelateDataChartAction() {
    }

    public String getCMD() {
        return "refresh_relate_data";
    }


    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionIDInfor) throws Exception {
        SessionIDInfor sessIDInfor = SessionDealWith.getSessionIDInfor(sessionIDInfor);
        if (sessIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionIDInfor + "\" time out.");
            return;
        }
        // Request parameters are applied and cached data models are dropped before the calculator
        // is built, so the chart is filled from fresh data.
        sessIDInfor.applySessionIDInforParameters(req);
        sessIDInfor.clearDataModelCaches();

        ReportRepositoryDeal repo = new ReportRepositoryDeal(req, sessIDInfor, 96);

        // Width and height must be numeric. Fractions are truncated by the int casts below.
        double chartWidth = Double.parseDouble(WebUtils.getHTTPRequestParameter(req, "chartWidth"));
        double chartHeight = Double.parseDouble(WebUtils.getHTTPRequestParameter(req, "chartHeight"));
        String chartID = CodeUtils.cjkDecode(WebUtils.getHTTPRequestParameter(req, "chartID"));

        Calculator c = buildCalculator(req, res, sessIDInfor, repo);

        DataSourcePoolProcessor dataSourcePoolProcessor = (DataSourcePoolProcessor) ExtraClassManager.getInstance().getSingle("DataSourcePoolProcessor");
        DataModelFillProcessor dataModelFillProcessor = (DataModelFillProcessor) ExtraClassManager.getInstance().getSingle("DataModelFillProcessor");
        // The data source pool is created only when a pool processor is registered and no fill
        // processor is. The request is stored under session attribute "req" first.
        if (dataSourcePoolProcessor != null && dataModelFillProcessor == null) {
            sessIDInfor.setAttribute("req", req);
            dataSourcePoolProcessor.createDataSourcePool(new ObjectHolder(c), null);
        }
        BaseChartPainter cp = null;
        if (chartID.startsWith(CELLS_PREFIX))
            cp = createCellPainter(chartID, sessIDInfor, req, c, (int) chartWidth, (int) chartHeight);
        else if (chartID.startsWith(FLOAT_PREFIX)) {
            cp = createFloatChartPainter(sessIDInfor, req, splitChartId(chartID), c, (int) chartWidth, (int) chartHeight);
        } else {
            cp = createWidgetChartPainter(chartID, sessIDInfor, c, (int) chartWidth, (int) chartHeight);
        }
        writeChartAttrs(res, repo, cp);
    }


    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
    }

    private BaseChartPainter createCellPainter(String ID, SessionIDInfor sessionIDInfor, HttpServletRequest req, Calculator c, int width, int height)
            throws Exception {

        String[] buffer = splitChartId(ID);
        return createCellValuePainter(sessionIDInfor, sessionIDInfor.initCellElementValue(req, buffer[0]), buffer, c, width, height);

    }

    /**
     * Strips the prefix and splits on "__". "Cells__" and "Float__" are both 7 characters, so this
     * works for either: "Float__a__b" gives {"a", "b"}.
     */
    private String[] splitChartId(String ID) {
        return ID.substring(CELLS_PREFIX.length()).split(SEPARATOR);
    }

    private ECReport getReport2(SessionIDInfor sessionIDInfor, HttpServletRequest req) {
        ReportSessionIDInfor report = (ReportSessionIDInfor) sessionIDInfor;
        // Parsed as a double then truncated, so "1.0" selects sheet 1. Any out-of-range index
        // falls back to sheet 0.
        int index = (int) Double.parseDouble(WebUtils.getHTTPRequestParameter(req, "sheetIndex"));
        if (index < 0 || index >= report.getReportCount()) {
            index = 0;
        }
        ECReport ecReport = (ECReport) report.getWorkBookDefine().getReport(index);
        return ecReport;
    }

    /**
     * Puts every non-null data model of every chart in the collection into the session cache under
     * an empty key.
     */
    private void cacheChartDataModels(BaseChartCollection cc, SessionIDInfor sessionIDInfor) {

        int size = cc.getChartCount();
        for (int i = 0; i < size; i++) {
            TopDefinitionProvider tdp = cc.getChartWithIndex(i).getFilterDefinition();
            if (tdp instanceof BaseTableDefinition) {
                List<DataModel> dbl = (List<DataModel>) (List) ((BaseTableDefinition) tdp).getDataModelList();
                for (DataModel dbm : dbl) {
                    if (dbm != null) {
                        sessionIDInfor.putDataModelToCache("", dbm);
                    }
                }
            }
        }
    }

    private BaseChartPainter createFloatChartPainter(SessionIDInfor sessionIDInfor, HttpServletRequest req, String[] strArys, Calculator c, int width, int height) throws CloneNotSupportedException {
        ECReport report = getReport2(sessionIDInfor, req);
        FloatElement floatElement = report.getFloatElement(strArys[0]);
        if (floatElement != null && floatElement.getValue() instanceof BaseChartCollection) {
            // Works on a clone, not on the collection stored in the report.
            BaseChartCollection cl = (BaseChartCollection) ((BaseChartCollection) floatElement.getValue()).clone();
            BaseChartPainter cp = cl.createChartPainterJustTableDataAndDealFormual(c, width, height);
            // The ID is rebuilt as "Float__" + name + "__" + second part. Parts beyond the second
            // are dropped, and fewer than two parts throws.
            cp.setID(FLOAT_PREFIX + strArys[0] + SEPARATOR + strArys[1]);
            cacheChartDataModels(cl, sessionIDInfor);
            return cp;
        }
        // When no chart is found, a default painter built from "CP" is returned instead of null.
        return (BaseChartPainter) StableFactory.createXmlObject("CP");
    }

    private BaseChartPainter createCellValuePainter(SessionIDInfor sessionIDInfor, Object value, String[] buffer, Calculator c, int width, int height) throws CloneNotSupportedException {
        if (value != null && value instanceof BaseChartCollection) {
            BaseChartCollection cl = (BaseChartCollection) ((BaseChartCollection) value).clone();
            BaseChartPainter cp = cl.createChartPainterJustTableDataAndDealFormual(c, width, height);
            // Needs three ID parts. "Cells__a__b__c" is rebuilt as-is; fewer parts throws
            // ArrayIndexOutOfBoundsException.
            cp.setID(CELLS_PREFIX + buffer[0] + SEPARATOR + buffer[1] + SEPARATOR + buffer[2]);
            cacheChartDataModels(cl, sessionIDInfor);
            return cp;
        }
        return (BaseChartPainter) StableFactory.createXmlObject("CP");
    }

    private BaseChartPainter createWidgetChartPainter(String chartID, SessionIDInfor sessionIDInfor, Calculator c, int width, int height) throws CloneNotSupportedException {
        // Widget IDs have the form name + "__" + second part. Throws if the second part is
        // missing.
        String[] info = chartID.split(SEPARATOR);
        FormProvider form = (FormProvider) ((WidgetSessionIDInfor) sessionIDInfor).getForm();
        BaseChartEditor bce = (BaseChartEditor) form.getWidgetByName(info[0]);
        if (bce == null) {
            return (BaseChartPainter) StableFactory.createXmlObject("CP");

        }

        BaseChartCollection collection = (BaseChartCollection) bce.getChartCollection().clone();
        BaseChartPainter cp = collection.createChartPainterJustTableDataAndDealFormual(c, width, height);
        cp.setID(info[0] + SEPARATOR + info[1]);
        cacheChartDataModels(collection, sessionIDInfor);
        return cp;

    }

    /**
     * Later putAll calls win. Web request parameters override session parameters, which override
     * the report's own parameters.
     */
    protected Calculator buildCalculator(HttpServletRequest req,
                                         HttpServletResponse res,
                                         SessionIDInfor sessIDInfor,
                                         Repository repo) {
        Map parametersMap = repo.getReportParameterMap();

        //报表参数中加入SessionID参数
        parametersMap.putAll(sessIDInfor.getParameterMap4Execute());

        //如果有Web参数，加入集合
        parametersMap.putAll(WebUtils.parameters4SessionIDInfor(req));

        Calculator calculator = sessIDInfor.createSessionCalculator(req, res);

        //计算器中加入请求参数
        calculator.pushNameSpace(toNameSpace(parametersMap));

        calculator.setAttribute(TableDataSource.KEY, sessIDInfor.getTableDataSource());

        return calculator;
    }

    /**
     * Each entry becomes a Parameter named by its key's toString(). A null key throws.
     */
    private com.fr.stable.script.NameSpace toNameSpace(Map map) {
        Iterator iterator = map.entrySet().iterator();
        List list = new ArrayList();

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();

            list.add(new Parameter(entry.getKey().toString(), entry.getValue()));
        }

        return ParameterMapNameSpace.create((ParameterProvider[]) list.toArray(new ParameterProvider[list.size()]));
    }

    public static final String CELLS_PREFIX = "Cells__";

    public static final String FLOAT_PREFIX = "Float__";

    public static final String SEPARATOR = "__";
}
