/*
 * Servlet that chooses the module to start and ties servlet start and stop listeners into the
 * servlet lifecycle. moduleToStart returns com.fr.fs.FSModule when that class can be loaded and
 * EngineModule otherwise. destroy fires stop listeners and stops modules, then always runs the
 * base destroy.
 */
package com.fr.web;

import com.fr.base.FRContext;
import com.fr.general.FRLogger;
import com.fr.general.ModuleContext;
import com.fr.report.module.EngineModule;
import com.fr.stable.web.ServletContext;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

/**
 * 报表Servlet。
 */
public class ReportServlet extends BaseServlet {
	
	public ReportServlet(){
		super();
	}
	
	public String moduleToStart() {
		return createLegalModuleClassName();
	}	
	
	private String createLegalModuleClassName() {
		String className = EngineModule.class.getName();
		try {
			// Class.forName only tests that the class loads; on any failure the error is logged
			// and the EngineModule name is returned.
			className = "com.fr.fs.FSModule";
    		Class.forName(className);
    		return className;
    	} catch (Exception e) {
    		FRLogger.getLogger().error("Error in class com.fr.fs.FSModule.");
    		return EngineModule.class.getName();
		}
	}

    public void init(ServletConfig conf) throws ServletException {
        super.init(conf);
        
        try {
        	// Runs after the base init; a failing start listener is only logged, so initialisation
        	// still completes.
        	ServletContext.fireServletStartListener();
        } catch (Exception e){
	        FRContext.getLogger().error(e.getMessage());
        }
    }

    public void destroy() {
        try {
        	ServletContext.fireServletStopListener();
            ModuleContext.stopModules();
        } catch (Throwable e) {
            FRContext.getLogger().error("detroy timer and embdb failed");
        } finally {
            super.destroy();
		}
    }

}
