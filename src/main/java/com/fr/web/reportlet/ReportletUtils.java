package com.fr.web.reportlet;

import com.fr.report.stable.fun.Actor;

import java.util.HashMap;
import java.util.Map;

/**
 * Creating reportlets of the templates shipped in the classpath.
 */
public class ReportletUtils {

    private ReportletUtils() {
    }

    /**
     * @param tplPath      the classpath path of the template
     * @param actor        how the report is shown
     * @param parameterMap the parameters the report runs with
     * @return the reportlet
     */
    public static EmbeddedTplReportlet createEmbeddedReportlet(String tplPath, Actor actor, Map parameterMap) {
        // The parameters are copied into a new map, so later changes to the caller's map do not
        // reach the reportlet. A null map throws NullPointerException.
        return new EmbeddedTplReportlet(tplPath, actor, new HashMap(parameterMap));
    }
}
