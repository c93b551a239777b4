package com.fr.view.module;

import com.fr.general.ModuleContext;
import com.fr.module.BaseModule;
import com.fr.stable.ActorFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ViewActor;
import com.fr.stable.web.WebletCreator;
import com.fr.web.reportlet.ReportletCreator;

/**
 * The view module, started by ViewServlet: the reports are shown through the page module, and a
 * report opened with op=view is executed for data analysis (the view actor). The commands of op
 * fr_view are registered by EngineModule, which starts this module.
 */
public class ViewModule extends BaseModule {

    private static final String PAGE_MODULE = "com.fr.page.module.PageModule";

    /**
     * Starts the page module first: the reports of the view are paged by it.
     */
    public void start() {
        // The base start runs first; the page module must be running before the view actor is
        // registered, since the reports of the view are paged by it.
        super.start();
        ModuleContext.startModule(PAGE_MODULE);
        ActorFactory.registerActor("view", new ViewActor());
    }

    /**
     * The reportlets (templates asked by reportlet=...) are shown by this module too.
     */
    public WebletCreator[] webletCreator4Register() {
        // The reportlet creator is appended after the inherited creators, and the servlet takes
        // the first weblet any creator returns, so the inherited ones are asked first.
        return (WebletCreator[]) ArrayUtils.addAll(super.webletCreator4Register(), new WebletCreator[]{
                ReportletCreator.getInstance()
        });
    }
}
