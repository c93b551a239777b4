/*
 * Plugs the page engine into the module system. Starting it registers four page actors, an XML
 * description for ReportPageAttr, and a set of page, paper, generator and painter classes under
 * string keys in StableFactory, so other code can create them by name. It also adds two web
 * services, three script files and two style sheets after whatever the parent module supplies, and
 * it gives a localized module name. init can be run without start, which registers the classes but
 * no actors.
 */
package com.fr.page.module;

import com.fr.general.Inter;
import com.fr.module.BaseModule;
import com.fr.page.ClippedChartPage;
import com.fr.page.ClippedECPage;
import com.fr.page.PDF2Painter;
import com.fr.page.PagePainter;
import com.fr.page.PageXmlOperator;
import com.fr.page.ReportPage;
import com.fr.page.SheetPage;
import com.fr.page.SinglePagePrintable;
import com.fr.page.SingleReportCache;
import com.fr.page.generator.PaginateReportPageGenerator;
import com.fr.page.generator.PolyReportPageGenerator;
import com.fr.page.generator.SheetPageGenerator;
import com.fr.page.pageset.ArrayPageSet;
import com.fr.page.pageset.PageSetChain;
import com.fr.page.stable.PaperSetting;
import com.fr.page.stable.ReportPageAttr;
import com.fr.stable.ActorFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ElementCaseActor;
import com.fr.stable.NOPBPPageActor;
import com.fr.stable.PageActor;
import com.fr.stable.SchedulePageActor;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.Service;
import com.fr.stable.web.WebletCreator;
import com.fr.web.core.action.PageActionService;
import com.fr.web.core.action.PageViewService;

/**
 * 页面模块.
 *
 */
public class PageModule extends BaseModule {
    /**
     * 启动模块并注册Actor.
     */
    public void start() {
        super.start();
        // Each actor is stored under a short key (page, nopage, elementcase, sch), and callers use
        // that key to look it up through ActorFactory.
        ActorFactory.registerActor("page", new PageActor());
        ActorFactory.registerActor("nopage", new NOPBPPageActor());
        ActorFactory.registerActor("elementcase", new ElementCaseActor());
        ActorFactory.registerActor("sch", new SchedulePageActor());
        // All StableFactory registration happens in init, so calling init alone, as
        // PrintApplet.startModule does, registers the classes but not these actors.
        init();
    }


    /**
     * 初始化.
     */
    public void init() {
        registerXML4Page();
        registerData4Page();
    }


    private void registerXML4Page() {
        // XML
        StableFactory.registerXMLDescription("ReportPageAttr", new ReportPageAttr());
    }


    private void registerData4Page() {

        // These keys are the names other code passes to StableFactory to get an instance, as
        // PrintApplet does with PageXmlOperator, SingleReportCache and SinglePagePrintable;
        // renaming a key here breaks those lookups.
        StableFactory.registerMarkedClass("ReportPage", ReportPage.class);
        StableFactory.registerMarkedClass("PaperSetting", PaperSetting.class);

        StableFactory.registerMarkedClass("SheetPage", SheetPage.class);
        StableFactory.registerMarkedClass("PagePainter", PagePainter.class);
        StableFactory.registerMarkedClass("PageSetChain", PageSetChain.class);
        StableFactory.registerMarkedClass("PageXmlOperator", PageXmlOperator.class);
        StableFactory.registerMarkedClass("SinglePagePrintable", SinglePagePrintable.class);
        StableFactory.registerMarkedClass("SingleReportCache", SingleReportCache.class);
        StableFactory.registerMarkedClass("ArrayPageSet", ArrayPageSet.class);
        StableFactory.registerMarkedClass("ClippedECPage", ClippedECPage.class);
        StableFactory.registerMarkedClass("ClippedChartPage", ClippedChartPage.class);

        StableFactory.registerMarkedClass("PaginateReportPageGenerator", PaginateReportPageGenerator.class);
        StableFactory.registerMarkedClass("PolyReportPageGenerator", PolyReportPageGenerator.class);
        StableFactory.registerMarkedClass("SheetPageGenerator", SheetPageGenerator.class);

        // The key here is PDFExporter while the registered class is PDF2Painter, so lookups must
        // use the key.
        StableFactory.registerMarkedClass("PDFExporter", PDF2Painter.class);
    }


    /**
     * Returns the parent's services followed by the page view and page action services, in that
     * order.
     */
    public Service[] service4Register() {
        return (Service[]) ArrayUtils.addAll(super.service4Register(), new Service[]{
                new PageViewService(),
                new PageActionService()
                }
        );
    }

    /**
     * No weblet creators are added, so the result holds only the parent's entries.
     */
    public WebletCreator[] webletCreator4Register() {
        return (WebletCreator[]) ArrayUtils.addAll(super.webletCreator4Register(), new WebletCreator[]{

                }
        );
    }

    /**
     * The three script paths are appended after the parent's list.
     */
    public String[] getFiles4WebClient() {
    	return (String[])ArrayUtils.addAll(super.getFiles4WebClient(), new String[]{"/com/fr/web/core/js/hScrollPane.js", "/com/fr/page/web/js/treenode.button.js", "/com/fr/page/web/js/panel.page.js"});
    }

    public String[] getCssFiles4WebClient() {
    	return (String[])ArrayUtils.addAll(super.getCssFiles4WebClient(), new String[]{"/com/fr/page/web/css/page.css", "/com/fr/page/web/css/treenode.button.css"});
    }

    
	public String getInterNationalName() {
		return Inter.getLocText("FR-Engine_pageModule");
	}	
}
