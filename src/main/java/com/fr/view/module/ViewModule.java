package com.fr.view.module;

import com.fr.general.ModuleContext;
import com.fr.module.BaseModule;
import com.fr.stable.ArrayUtils;
import com.fr.stable.fun.Service;
import com.fr.stable.web.WebletCreator;
import com.fr.web.core.action.FrViewService;
import com.fr.web.reportlet.ReportletCreator;

/**
 * The view module, started by ViewServlet: the reports are shown through the page module, and the
 * view (data analysis) commands of op fr_view are answered here.
 */
public class ViewModule extends BaseModule {

    private static final String PAGE_MODULE = "com.fr.page.module.PageModule";

    /**
     * Starts the page module first: the reports of the view are paged by it.
     */
    public void start() {
        super.start();
        ModuleContext.startModule(PAGE_MODULE);
    }

    /**
     * The view service is appended after the services of the base module.
     */
    public Service[] service4Register() {
        return (Service[]) ArrayUtils.addAll(super.service4Register(), new Service[]{
                new FrViewService()
        });
    }

    /**
     * The reportlets (templates asked by reportlet=...) are shown by this module too.
     */
    public WebletCreator[] webletCreator4Register() {
        return (WebletCreator[]) ArrayUtils.addAll(super.webletCreator4Register(), new WebletCreator[]{
                ReportletCreator.getInstance()
        });
    }
}
