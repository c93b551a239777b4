/*
 * Serves a report whose template is read as a class-path resource, under a fixed execution policy,
 * and adds a preset parameter map to every session's parameters. createSessionIDInfor merges the
 * stored parameters into the caller's map before delegating. createReport builds a new WorkBook
 * from the resource stream on every call, so nothing is cached between requests.
 */
package com.fr.web.reportlet;

import com.fr.base.iofileattr.TemplateIdAttrMark;
import com.fr.general.FRLogManager;
import com.fr.general.IOUtils;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.report.stable.fun.Actor;
import com.fr.stable.StringUtils;
import com.fr.stable.web.SessionProvider;
import com.fr.web.WebletException;
import com.fr.web.request.ReportletRequest;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Reportlet 针对模板方式生成的Web页面
 */

public class EmbeddedTplReportlet extends FixedPolicyReportlet {

    private String tplPath;
    private Map parameterMap;

    public EmbeddedTplReportlet(String tplPath, Actor policy) {
        // Starts with an empty map so that createSessionIDInfor has a map to copy from.
        this(tplPath, policy, new HashMap());
    }

    public EmbeddedTplReportlet(String tplPath, Actor policy, Map parameterMap) {
        super(policy);
        this.setTplPath(tplPath);
        this.setParameterMap(parameterMap);
    }

    @Override
    public SessionProvider createSessionIDInfor(HttpServletRequest req, String iframe, Map parameterMap) throws WebletException {
        // The stored parameters are added after the incoming ones, so on a duplicate key the
        // stored value wins; the caller's map is changed in place.
        parameterMap.putAll(getParameterMap());

        return super.createSessionIDInfor(req, iframe, parameterMap);
    }

    @Override
    public TemplateWorkBook createReport(ReportletRequest req) throws WebletException {
        try {
            InputStream in = IOUtils.getResourceAsStream(tplPath, EmbeddedTplReportlet.class);
            TemplateWorkBook wb = null;
            // Start and end of the resource read are declared as a pair; the finally block
            // declares the end even when reading fails.
            FRLogManager.declareResourceReadStart(tplPath);
            try {
                WorkBook workbook = new WorkBook();
                workbook.readStream(in);
                // A TemplateIdAttrMark is added only when the template ID is non-empty and an
                // "IOFileAttrMark" attribute is already present.
                if (StringUtils.isNotEmpty(workbook.getTemplateID()) && workbook.getAttrMark("IOFileAttrMark") != null) {
                    workbook.addAttrMark(new TemplateIdAttrMark(workbook.getTemplateID()));
                }
                in.close();

                wb = workbook;
            } catch (Exception e) {
                // The packed exception is caught by the outer handler and rethrown as a
                // WebletException that carries its message.
                throw FRLogManager.createLogPackedException(e);
            }  finally {
                FRLogManager.declareResourceReadEnd();
            }
            return wb;
        } catch (Exception e) {
            throw new WebletException(e.getMessage(), e);
        }
    }

    @Override
    public void setTplPath(String tplPath) {
        this.tplPath = tplPath;
    }

    @Override
    public void setParameterMap(Map parameterMap) {
        this.parameterMap = parameterMap;
    }

    /**
     * 获取第三方参数
     *
     * @return Map 第三方参数
     */
    public Map getParameterMap() {
        return this.parameterMap;
    }
}
