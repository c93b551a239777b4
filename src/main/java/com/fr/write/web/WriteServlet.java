/*
 * Tells the base servlet to start WriteModule by class name.
 */
package com.fr.write.web;

import com.fr.web.BaseServlet;
import com.fr.write.module.WriteModule;

public class WriteServlet extends BaseServlet {
	public String moduleToStart() {
		return WriteModule.class.getName();
	}
}
