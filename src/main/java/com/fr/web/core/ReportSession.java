package com.fr.web.core;

import com.fr.main.FineBook;
import com.fr.main.TemplateWorkBook;
import com.fr.report.stable.fun.Actor;

import javax.servlet.http.HttpServletRequest;

/**
 * The session of a report shown on the web.
 */
public interface ReportSession {

    String getSessionID();

    String getWebTitle();

    /**
     * @return the book the session shows: the template or, without it, the result
     */
    FineBook getContextBook();

    /**
     * @return the template, null when the session holds a result only
     */
    TemplateWorkBook getWorkBookDefine();

    int getReportCount();

    /**
     * reportIndex picks one of the getReportCount() sheets of the session.
     */
    String getReportName(int reportIndex);

    Actor getActor();

    /**
     * Takes the parameters of the request into the session.
     */
    void applySessionIDInforParameters(HttpServletRequest req);
}
