/*
 * Tells the base servlet to start PageModule by returning its class name.
 */
package com.fr.page.web;

import com.fr.page.module.PageModule;
import com.fr.web.BaseServlet;

/**
 * 启动页面模块的Servlet.
 */
public class PageServlet extends BaseServlet{

	public String moduleToStart(){
		return PageModule.class.getName();
	}

}
