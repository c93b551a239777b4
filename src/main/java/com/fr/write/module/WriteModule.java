/*
 * Registers the write module's parts with the platform: four web services, the "write" actor, the
 * "submit" format action, the ReportWriteAttr attribute target and a set of classes marked by
 * string keys. start runs the base start first and then init, so these registrations happen after
 * the base module has started. The web-client and unit-test file lists take the base module's
 * lists and add this module's scripts after them.
 */
package com.fr.write.module;

import com.fr.general.Inter;
import com.fr.module.BaseModule;
import com.fr.report.extension.AttributeTargetPool;
import com.fr.report.write.BuiltInSQLSubmiter;
import com.fr.report.write.ReportWriteAttr;
import com.fr.report.write.WClassSubmiter;
import com.fr.report.write.web.action.WriteAutoSubmitAction;
import com.fr.stable.ActorFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.WriteActor;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.Service;
import com.fr.web.core.action.CustomEventService;
import com.fr.web.core.action.ExcelSubmitService;
import com.fr.web.core.action.OfflineWriteService;
import com.fr.web.core.action.WriteService;
import com.fr.web.core.reportcase.WebWriteByPageReportCase;
import com.fr.web.core.reserve.FormatActionFactory;
import com.fr.web.core.stash.WriteStashBridge;
import com.fr.write.cal.WB;
import com.fr.write.io.exporter.WriteHTMLExporter;

public class WriteModule extends BaseModule {

	/**
	 * 注册出模块里面的所有Service.
	 *
	 * @return 模块里面的所有Service.
	 */
	public Service[] service4Register() {
		// The module's four services are added after the base module's services, so the base
		// services stay at the front.
		return (Service[]) ArrayUtils.addAll(super.service4Register(), new Service[]{
				new WriteService(),
				new OfflineWriteService(),
				new CustomEventService(),
				new ExcelSubmitService()
		});
	}

	/**
	 * 初始化模块
	 */
	public void start() {
		super.start();
		// Registration runs only after the base start has finished.
		init();
	}

	public void init() {
		// Write Actor.
		ActorFactory.registerActor("write", new WriteActor());
		// The "submit" action name is bound to a class, not to an instance.
		FormatActionFactory.registerActionProvider("submit", WriteAutoSubmitAction.class);

		registerXML4Write();
		registerData4Write();
	}

	/**
	 * 获取模块单元测试要使用的资源文件(js,css等)
	 *
	 * @return 路径列表
	 */
	public String[] getFiles4WebUnitTest() {
		return (String[]) ArrayUtils.addAll(super.getFiles4WebUnitTest(),
				new String[]{
						"/com/fr/web/core/js/test.write.offline.calculator.js",
						"/com/fr/web/core/js/write.offline.function.js",
						"/com/fr/web/core/js/test.write.offline.function.js",
				});
	}

	/**
	 * 获取模块自己的Js和css文件
	 *
	 * @return js和css文件列表
	 */
	public String[] getFiles4WebClient() {
		return (String[]) ArrayUtils.addAll(super.getFiles4WebClient(),
				new String[]{
						"/com/fr/web/core/js/hScrollPane.js",
						"/com/fr/write/web/js/panel.write.js",
						"/com/fr/web/core/js/write.offline.calculator.js",
				});
	}


	private void registerXML4Write(){
		// ReportWriteAttr is registered as an attribute target under the key "ReportWriteAttr".
		AttributeTargetPool.registerAttributeTarget("ReportWriteAttr",ReportWriteAttr.class);
	}

	private void registerData4Write(){
		// Write html 通过标签来生成的元素是WB.
		StableFactory.registerMarkedClass("WB", WB.class);
		// The marked key "WriterHTMLExporter" differs from the class name WriteHTMLExporter, so
		// lookups must use the key exactly as written here.
		StableFactory.registerMarkedClass("WriterHTMLExporter", WriteHTMLExporter.class);
		StableFactory.registerMarkedClass("WebWriteByPageReportCase", WebWriteByPageReportCase.class);
        StableFactory.registerMarkedClass("BuiltInSQLSubmiter", BuiltInSQLSubmiter.class);
        StableFactory.registerMarkedClass("WClassSubmiter", WClassSubmiter.class);
        // The stash bridge is looked up by the key "write_stash".
        StableFactory.registerMarkedClass("write_stash", WriteStashBridge.class);
	}

	public String getInterNationalName() {
		// The display name comes from the localization key, not from a fixed string.
		return Inter.getLocText("FR-Engine_WriteModule");
	}

}
