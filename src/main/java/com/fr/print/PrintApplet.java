/*
 * Prints report pages from a browser applet. init reads the request URL and options from applet
 * parameters, registers XML descriptions and starts the page and chart modules, and downloads and
 * parses the pages from that URL. It then narrows them to the requested index or range, repeats
 * them for copies, adjusts paper settings and prints. The server hears of progress through
 * requests to the same URL with the print command swapped for printover. The pages field carries
 * the selection between steps, and any exception in init is logged and shown in a dialog.
 */
package com.fr.print;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.MultiFieldParameter;
import com.fr.base.Parameter;
import com.fr.base.ResultFormula;
import com.fr.base.ScriptFormula;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.page.BaseSinglePagePrintable;
import com.fr.page.BaseSingleReportCache;
import com.fr.page.PageXmlProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.plugin.ExtraClassManager;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.xml.ReportXMLUtils;

import java.awt.print.PrinterException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.JApplet;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * 这个java applet是报表打印用的，调用javascript的printapplet函数，其中参数为
 * 格式为形如http://localhost:8080/WebReport/ReportServer?op=fr_applet&cmd=print&filename=demo/cpt/DemoFZM.cpt的urlString。重新写一个applet的目的是：最大程序减
 * 少使用的类。这个applet主要应用于用户单机通过浏览器访问页面时进行打印时使用。
 *
                 */
public class PrintApplet extends JApplet {

	/**
	 * Holds the pages chosen for printing; it stays null if the index check rejects the request,
	 * and print then does nothing.
	 */
	private BaseSinglePagePrintable pages[];
	private static String OUT_OF_RANGE = "Page Number Out of Range";
	
	/**
	 * static由于在tomcat中会在一个进程中，所以init中需要注意重复执行的问题
	 */
	private static boolean initial = false;


	/**
	 * 初始化,获取urlString
	 */
    public void init(){
    		
    	// The flag is static and so shared by every applet instance in the same JVM; once it is
    	// true, later init calls do nothing.
    	if (initial) return;
    		
        try{
        	URL url = new URL(this.getParameter("url"));
        	// 判断是否需要装载JVM，这个只有在打印app第一次被调用时才起作用
        	// 所以，这个参数就是判断不需要打印，而只需要带个JVM
        	String loadJvm = this.getParameter("loadJVM");
        	// With loadJVM true, the applet only reports printvalue=true and returns without
        	// printing.
        	if (Boolean.valueOf(loadJvm).booleanValue()){
        		
        		new URL(url.toString().replaceAll("op=fr_applet&cmd=print", "op=fr_applet&cmd=printover&printvalue=true")).openStream();
        		return;
        	}
        	
        	
            // The modules must be started before StableFactory is asked for PageXmlOperator and
            // SingleReportCache below, since PageModule registers those keys.
            initModule();        
        	
            // Only an isIE9 value of true, in any case, sets the flag; a missing parameter gives
            // false.
            initial = Boolean.valueOf(this.getParameter("isIE9")).booleanValue();

            int copyValue = getCopy();

            boolean showdialog = Boolean.valueOf(this.getParameter("isShowDialog")).booleanValue();
        	
            boolean cachePagesetting = Boolean.valueOf(this.getParameter("isSingleSheet")).booleanValue();
            String printerName = this.getParameter("printerName");
            
            String pageindex =this.getParameter("index");
        	
            
            InputStream inputstream = url.openStream();
            PageXmlProvider operator = (PageXmlProvider)StableFactory.getMarkedInstanceObjectFromClass("PageXmlOperator", PageXmlProvider.class);

            BaseSinglePagePrintable pageas[] = operator.deXmlizable4SinglePage(inputstream);
            
            BaseSingleReportCache singleReportcache = (BaseSingleReportCache)StableFactory.getMarkedInstanceObjectFromClass("SingleReportCache", BaseSingleReportCache.class);
            
            // Reports printvalue=false once the pages are read, before any printing.
            new URL(url.toString().replaceAll("op=fr_applet&cmd=print", "op=fr_applet&cmd=printover&printvalue=false")).openStream();
            
            validIndex(pageindex, pageas, url, singleReportcache);
            
            setUpCopies(copyValue);
            
            cachePaperSetting(cachePagesetting);
            
            print(showdialog, printerName);
            
            // 清空打印时候产生的文件夹
            singleReportcache.clearReportPageCache();
            new URL(url.toString().replaceAll("op=fr_applet&cmd=print", "op=fr_applet&cmd=printover&printvalue=true")).openStream();
        } catch(Exception exception){
            FRContext.getLogger().error(exception.getMessage(), exception);
            JOptionPane.showMessageDialog(null, " e=" + exception.getMessage()); 
        }
    }


    /**
     * 获取用户设定的打印份数.
     *
     * @return 份数
     */
	private int getCopy() {
		// Only a positive integer without leading zeros counts, so 0, 02, -1 or a missing value
		// all give one copy.
		String copiesValue = this.getParameter("copies");
		
		if(isInteger(copiesValue)){
			return Integer.valueOf(copiesValue).intValue();
		}else {
			return 1;
		}

	}


	/**
	 * 初始化模块.
	 *
	 * @throws Exception 异常
	 */
	private void initModule() throws Exception {
		UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		// 把ExtraClassManager重新 register 下。
		GeneralXMLTools.Object_Tokenizer = new ReportXMLUtils.ReportObjectTokenizer();//对对象进行分解的实现
		GeneralXMLTools.Object_XML_Writer_Finder = new ReportXMLUtils.ReportObjectXMLWriterFinder();//对对象所对应的Writer进行查寻的实现
		StableFactory.registerMarkedObject(ExtraClassManagerProvider.XML_TAG, ExtraClassManager.getInstance());
		//这几个xml的对象描述还是需要注册的
		StableFactory.registerXMLDescription("Formula", new Formula());
		StableFactory.registerXMLDescription("ScriptFormula", new ScriptFormula());
		StableFactory.registerXMLDescription("TFC", new ResultFormula());
		StableFactory.registerXMLDescription("Parameter", new Parameter());
		StableFactory.registerXMLDescription("MultiFieldParameter", new MultiFieldParameter());
		startModule("com.fr.page.module.PageModule");
		startModule("com.fr.chart.module.ChartModule");
	}


	/**
	 * 验证索引是否合法.
	 *
	 * @param pageindex 页码
	 * @param pageas 页
	 * @param url 地址
	 * @param singleReportcache 单个报告缓存
	 */
	private void validIndex(final String pageindex, BaseSinglePagePrintable[] pageas, URL url, BaseSingleReportCache singleReportcache) {
		// A range such as 2-4 becomes zero-based 1..3 and selects three pages. A part that is not
		// a number throws, and the exception ends up in init's catch.
		if(pageindex != null && pageindex.indexOf("-") != -1){
			String[] indexvalue = Pattern.compile("-").split(pageindex);
			int startIndex = Integer.parseInt(indexvalue[0]) - 1;
			int endIndex = Integer.parseInt(indexvalue[1]) - 1;

			// An end past the last page shows the out-of-range message, while a start below 1 or
			// an end before the start returns silently; in both cases pages is not set.
			if(startIndex > pageas.length - 1 || endIndex > pageas.length - 1){
				JOptionPane.showMessageDialog(null, OUT_OF_RANGE);
				return;
			}
			if (startIndex < 0 || endIndex < startIndex){
				return;
			}
			initIndexedPages(endIndex - startIndex + 1, startIndex, pageas, url, singleReportcache);
		}else if(isInteger(pageindex)){
			// A single page number n selects one page at zero-based n-1; isInteger already
			// excludes 0 and negatives.
			int index = Integer.parseInt(pageindex) - 1;

			if(index > pageas.length - 1){
				JOptionPane.showMessageDialog(null, OUT_OF_RANGE);
				return;
			}
			initIndexedPages(1, index, pageas, url, singleReportcache);
		}else{
			initIndexedPages(pageas.length - 0, 0, pageas, url, singleReportcache);
		}
	}
	

	/**
	 * 设定份数.<br>
	 * 直接循环打印,而不是由打印机设置功能.
	 *
	 * @param copiesValue 份数
	 */
	private void setUpCopies(int copiesValue) {

		if(copiesValue <= 1 || pages == null){
			return;
		}
		List<BaseSinglePagePrintable> temp = new ArrayList<BaseSinglePagePrintable>();
		List<BaseSinglePagePrintable> realPages = Arrays.asList(pages);
		// Copies repeat the whole selection, so pages A,B with 3 copies print A,B,A,B,A,B, and the
		// repeats are the same objects.
		for (int j = 0; j < copiesValue; j++) {
			temp.addAll(realPages);
		}
		pages = temp.toArray(new BaseSinglePagePrintable[temp.size()]);
		
		temp.clear();
		temp = null;
		
		realPages = null;
	}

	
	/**
	 * 报表纸张设置是否工作表.
	 *
	 * @param cachePagesetting 状态
	 */
	private void cachePaperSetting(boolean cachePagesetting) {
		
		if(pages != null && pages.length > 0 && cachePagesetting){
			for (int j = 0; j < pages.length; j++) {
				// Only pages that are not the very object at pages[0] stop reading report
				// settings, so repeated copies of the first page keep them.
				if(j != 0 && pages[j] != pages[0]){
					pages[j].setReadreportsettings(false);
				}
			}
		}
	}

	
	/**
	 * 初始化索引页.
	 *
	 * @param pageSize 页码大小
	 * @param startIndex 从几开始
	 * @param pageas 页面
	 * @param url URL
	 * @param singleReportcache 单个报告
	 */
	private void initIndexedPages(final int pageSize, int startIndex,
			BaseSinglePagePrintable[] pageas, URL url,
			BaseSingleReportCache singleReportcache) {
		pages = new BaseSinglePagePrintable[pageSize];

		for(int i = 0; i < pageSize; i++){
			// startIndex + i is the page's position in the full downloaded list, and it is also
			// passed on as the page's index.
			PaperSettingProvider paperSetting = pageas[startIndex + i].getPaperSetting();
			
			Object[] infos = {url, paperSetting, Integer.valueOf(startIndex + i),singleReportcache};
			
			// Keys "1" and "3" match the positions of the paper setting and the cache in infos,
			// pairing each with a declared type.
			Map<String, Class> classMap = new HashMap<String, Class>();
			classMap.put("1", PaperSettingProvider.class);
			classMap.put("3", BaseSingleReportCache.class);
			
			pages[i] =  (BaseSinglePagePrintable)StableFactory.getMarkedInstanceObjectFromClass("SinglePagePrintable", infos,classMap, BaseSinglePagePrintable.class);
		}
	}
	
    /**
     * 启动模块
     * @param className 模块类名
     */
    private void startModule(String className){
		try {
			Class clazz = Class.forName(className);
			// Calls init, not start, on a fresh instance; for PageModule this registers its
			// classes but not its actors. Any failure, including a missing class, is ignored.
			clazz.getMethod("init", new Class[0]).invoke(clazz.newInstance(), new Object[0]);
			
		} catch (Throwable e) {
			// applet端，很多插件其实不需要 启动的报错就忽略不处理了，
		}
    }


    /**
     * 判断是否整数
     * @param s 字符串
     * @return 是否整数
     */
    private boolean isInteger(final String s) {
    	if (StringUtils.isEmpty(s))return false;
        String regex = "^[1-9]\\d*$";
        return Pattern.compile(regex).matcher(s).matches();
    }

    /**
     * 执行打印.
     *
     * @param showDialog 是否显示打印框
     */
    public void print(boolean showDialog) {
        print(showDialog, null);
    }
    
    public void print(boolean showDialog, String printerName){
        if(pages != null){
			try {
				// PrintUtils receives the selected pages wrapped in a SinglePageSet, together with
				// the dialog flag and the printer name, which is null from the one-argument
				// overload.
				PrintUtils.print(new SinglePageSet(pages), showDialog, printerName);
			} catch (PrinterException e1) {
				//取消任务是个PrinterAbortException
				//java.awt.print.PrinterAbortException: Aborting job
				FRContext.getLogger().error(e1.getMessage(), e1);
				JOptionPane.showMessageDialog(null, e1.getMessage());
			}catch(SecurityException e2){
				// 打印权限不足的异常忽略, 其余的继续抛出
            	if ("checkPrintJobAccess".equals(e2.getMessage())){
					//be ignored.
				}else{
					// A SecurityException whose message is checkPrintJobAccess is swallowed; any
					// other one propagates to the caller.
					throw e2;
				}
            }
        }
    }

}
