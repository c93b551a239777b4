/*
 * Servlet that starts ViewModule by returning its class name from moduleToStart.
 */
package com.fr.web;

import com.fr.view.module.ViewModule;

/**
 * 分析FineReport Servlet。
 */
 
public class ViewServlet extends BaseServlet {

    public ViewServlet(){
        super();
    }

    public String moduleToStart() {
        return ViewModule.class.getName();
    } 
    
}
