/*
 * Returns the template for a path without executing it or applying parameters, wrapped in a
 * WorkBookTemplateDelegate built from the cached report entry. A static flag is computed when the
 * class loads and again on every license change. Once the count of template files under
 * "reportlets" exceeds the license's reportlet level, that flag makes every createReport call
 * throw.
 */
package com.fr.web.reportlet;

import com.fr.base.FRContext;
import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBookTemplateDelegate;
import com.fr.regist.FRCoreContext;
import com.fr.regist.LicenseListener;
import com.fr.web.WebletException;
import com.fr.web.cache.ReportCacheManager;
import com.fr.web.cache.ReportEntry;
import com.fr.web.core.Reportlet;
import com.fr.web.request.ReportletRequest;

import java.util.Map;

/**
 * Reportlet 直接输出模板, 不执行参数
 */

public class TemplateReportlet extends Reportlet {
    private String bookPath;

    public TemplateReportlet(String bookPath) {
        this.bookPath = bookPath;
    }

    //不使用传递的参数
    @Override
        public void setParameterMap(Map parameterMap) {
		//do nothing
	}

    //设置传递参数tplPath
    @Override
        public void setTplPath(String tplPath) {
		// Replaces the path that the next createReport call looks up in the report cache.
		this.bookPath = tplPath;
	}

    @Override
    public TemplateWorkBook createReport(ReportletRequest req) throws WebletException {
        // The license check comes before any cache access, so an overflow fails fast for every
        // path.
        if (isReportletsOverflow) {
            throw new WebletException(Inter.getLocText("EX-Reportlets_Count_Overflow"));
        }

		//服务器集群中用__cluster_rd_share判定读写。
		ReportEntry entry = ReportCacheManager.getInstance().getReportEntry(bookPath);
		// The delegate gets true when the request carries either "__cluster_rd_share" or
		// "__cache__"; with a null request it stays false.
		boolean isRD = false;
		if (req != null) {
			isRD = req.getParameter("__cluster_rd_share") != null;
	        if (isRD == false) {
	        	isRD = req.getParameter("__cache__") != null;
	        }
		}
		WorkBookTemplateDelegate result = new WorkBookTemplateDelegate(entry, isRD);

        return result;
    }

    /**
     * Written only by refresh; if refresh throws, the previous value stays, which is false before
     * the first success.
     */
    private static boolean isReportletsOverflow = false;
    static{    		
        refresh();	
        FRCoreContext.listenLicense(new LicenseListener(){

			public void onChange() {
				TemplateReportlet.refresh();
			}    	
        });
    }
    
    private static void refresh() {
        try {
        	// With a reportlet level of 10 and 12 templates listed, 10 < 12 sets the flag to true;
        	// at 12 or fewer templates it is false.
        	isReportletsOverflow = FRCoreContext.currentLicense().maxReportletLevel() < FRContext.getCurrentEnv().listCpt("reportlets", true).length;
        } catch (Exception e) {
        	FRLogger.getLogger().error(e.getMessage(), e);
        }
    }
}
