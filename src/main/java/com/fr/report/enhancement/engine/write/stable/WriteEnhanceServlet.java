/*
 * Servlet whose only override names the write-enhance module, returning that class's fully
 * qualified name from moduleToStart.
 */
package com.fr.report.enhancement.engine.write.stable;

import com.fr.report.enhancement.engine.write.module.WriteEnhanceModule;
import com.fr.web.BaseServlet;

public class WriteEnhanceServlet extends BaseServlet {

    public WriteEnhanceServlet() {
    }

    @Override
    public String moduleToStart() {
        return WriteEnhanceModule.class.getName();
    }
}
