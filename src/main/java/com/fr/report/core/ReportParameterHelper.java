package com.fr.report.core;

import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.stable.ParameterProvider;

import java.util.Map;

/**
 * 报表中的参数.
 */
public class ReportParameterHelper {

    private ReportParameterHelper() {
    }

    /**
     * 格值是数据列时, 把它给数据集的参数(动态参数)加到params中, params中已有的不覆盖
     */
    public static void collectValueTableData(Object value, Map params) {
        if (!(value instanceof DSColumn) || params == null) {
            return;
        }
        ParameterProvider[] parameters = ((DSColumn) value).getParameters();
        for (int i = 0; parameters != null && i < parameters.length; i++) {
            // Null and nameless parameters are skipped, and an existing key is kept, so the first
            // parameter with a given name wins.
            if (parameters[i] != null && parameters[i].getName() != null && !params.containsKey(parameters[i].getName())) {
                params.put(parameters[i].getName(), parameters[i].getValue());
            }
        }
    }
}
