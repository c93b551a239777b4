/*
 * Builds one report out of several reportlet templates described by a single string. createReport
 * parses that string through createReportsFromReportlets into aligned lists of names, templates
 * and per-template parameters. It then executes each template with the shared parameters merged
 * with its own, and folds later templates and results into the first of each. The pair is wrapped
 * in MultiTempalteWorkBook, whose execute returns the already computed result, so later execute
 * calls do not run the templates again. The string may be JSON array text or a parenthesised form
 * that transferToJSONString turns into a JSON array.
 */
package com.fr.web.reportlet;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TableData;
import com.fr.general.web.ParameterConsts;
import com.fr.io.attr.ReportExportAttr;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.AbstractImportJsCssProvider;
import com.fr.main.TemplateWorkBook;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.main.workbook.AbstractResWorkBook;
import com.fr.main.workbook.AnalyWorkBook;
import com.fr.main.workbook.FormWorkBook;
import com.fr.main.workbook.PageWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.fun.Actor;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.CodeUtils;
import com.fr.stable.fun.IOFileAttrMark;
import com.fr.stable.fun.ReportFitAttrProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.WebletException;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.Reportlet;
import com.fr.web.request.ReportletRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reportlet 多个模版Web页面
 */

public class MultiTemplateReportlet extends Reportlet {

	private String reportletsinfo = null;      // 多个模版html地址
    private Actor policy = null;               // 执行器
	private Map parameter4Execute = null;      // 传递参数
	/**
	 * Applied only to the first result workbook, and only when that workbook is an
	 * AbstractResWorkBook.
	 */
	private boolean cumulatePageNubmer = true; //累积跳转

    public MultiTemplateReportlet(String reportletsinfo, Actor policy, Map parameter4Execute, boolean cumulatePageNubmer) {

		this.reportletsinfo = reportletsinfo;      // 哪些html{'reportlet':'reportlet of report6.cpt','p1':1,'p2':2},{'reportlet':'reportlet of report6.cpt'}
		this.policy = policy;
		this.parameter4Execute = parameter4Execute;
		this.cumulatePageNubmer = cumulatePageNubmer;
	}

	public MultiTemplateReportlet(String reportletsinfo, Map parameter4Execute, boolean cumulatePageNubmer) {

		// With a null actor, getActor returns null until setActor is called, and that null is what
		// each template's execute receives.
		this(reportletsinfo, null, parameter4Execute, cumulatePageNubmer);
	}

	/**
	 * 设置TplPath
	 * @param tplPath 多个模版的信息
	 */
	@Override
	public void setTplPath(String tplPath) {
		// Replaces the description string; the new value is parsed on the next createReport call.
		this.reportletsinfo = tplPath;
	}

	/**
	 * 设置参数
	 */
	@Override
	public void setParameterMap(Map parameterMap) {
		this.parameter4Execute = parameterMap;
	}

    @Override
    public TemplateWorkBook createReport(ReportletRequest req) throws WebletException {
		List templates = new ArrayList();                              // 模版
		List parameters = new ArrayList();                             // 模版对应参数
		ArrayList reportletsNames = new ArrayList();                   // 模版地址
		// The three lists are filled together, so index i of templates, names and parameters
		// refers to the same reportlet.
		createReportsFromReportlets(this.reportletsinfo, reportletsNames, templates, parameters, req);    // 创建模版对应的地址名称
        // 将参数名和参数值对应的Map放入到线程变量里面，供计算时取得对应的传递值
        Calculator.putThreadSavedNameSpace(ParameterMapNameSpace.create(this.parameter4Execute));

        TemplateWorkBook result_tpl = null;
		ResultWorkBook each = null;

		Object expectedContentLength_tpl = null;
		Object expectedContentLength_page = null;

		for (int i = 0; i < templates.size(); i++) {
			TemplateWorkBook ecWorkBook = (TemplateWorkBook) templates.get(i);
			// Falls back to the shared parameters alone when no per-template map exists at this
			// index.
			Map p4e = getPatameterMap4Execute((parameters.size() > i) ? (Map) parameters.get(i) : null);   //传递参数

            // Gives each execution a random UUID under the key "_", so no two executions receive
            // identical parameter maps.
            p4e.put("_", UUID.randomUUID().toString());
			ResultWorkBook currReport = ecWorkBook.execute(p4e, getActor()); // 执行一张报表

            // The first template becomes the target: reports of every later template are added to
            // it under their own names, so that first template object itself is changed.
            if (result_tpl == null) {
                result_tpl = ecWorkBook;
            } else {
                int cnt = ecWorkBook.getReportCount();
                for (int k = 0; k < cnt; k++) {
                    result_tpl.addReport(ecWorkBook.getReportName(k), ecWorkBook.getTemplateReport(k));
                }
            }

			if (each == null) {
				each = currReport;
				//进入累积页数跳转
				if(each instanceof AbstractResWorkBook)
				{
					((AbstractResWorkBook)each).setCumulatePageNumber(this.cumulatePageNubmer);
				}

			} else {
				// Each result report of a later workbook is appended to the first result through
				// the cast that matches its type; if the first result is none of the four types,
				// those reports are dropped.
				for(int j = 0; j < currReport.getReportCount(); j++) {
					// 将结果报表追加到第一个结果工作簿中
					if(each instanceof PageWorkBook)
						((PageWorkBook)each).addReport(currReport.getReportName(j), currReport.getResultReport(j));
					else if(each instanceof FormWorkBook)
						((FormWorkBook)each).addReport(currReport.getReportName(j), currReport.getResultReport(j));
					else if(each instanceof AnalyWorkBook)
						((AnalyWorkBook)each).addReport(currReport.getReportName(j), currReport.getResultReport(j));
					else if(each instanceof WriteWorkBook)
						((WriteWorkBook)each).addReport(currReport.getReportName(j), currReport.getResultReport(j));
				}
			}
		}
		// Reached when the string was null, could not be parsed, or every reportlet failed to
		// load.
		if (result_tpl == null) {
			throw new WebletException("No template of reportlets could be read: " + this.reportletsinfo);
		}
		return new MultiTempalteWorkBook(result_tpl, each);
    }

	/**
	 * 设置 执行器
	 *
	 * @param policy
	 *            执行器
	 */
	public void setActor(Actor policy) {
		this.policy = policy;
	}

	public Actor getActor() {
		return this.policy;
	}
	
	/**
	 * 获得与参数的Map
	 * @param p 参数Map
	 * @return  Map
	 *
	 */
	private Map getPatameterMap4Execute(Map p) {
        // Shared parameters go in first and per-template ones second, so the per-template value
        // wins on a duplicate key: shared {p1:1} with template {p1:2} gives p1=2. Built-in names
        // from ParameterConsts.ALL are then removed from the merged map.
        Map map = new HashMap();

		if (this.parameter4Execute != null) {
            map.putAll(parameter4Execute);
		}

		if (p != null) {
            map.putAll(p);
		}
		//删除掉内置参数
		for(int i = 0; i < ParameterConsts.ALL.length; i++){
			if(map.containsKey(ParameterConsts.ALL[i])){
				map.remove(ParameterConsts.ALL[i]);
			}
		}

        return map;
	}

	/**
	 * 从reportletsInfo获取报表
	 *
	 * @param reportletsInfo 多个模版的信息
	 * @param reportletsNames 模版地址
	 * @param templates 模版
	 * @param parameters 模版对应参数
	 * @param req the reportlet request.
	 */
	public static void createReportsFromReportlets(String reportletsInfo, List reportletsNames, List templates, List parameters, ReportletRequest req) {
		// The output lists are cleared first, so after a null or empty input they come back empty
		// rather than holding earlier entries.
		reportletsNames.clear();
		templates.clear();
		parameters.clear();
		if(reportletsInfo == null){
			return;
		}
		String reportletJson = transferReportletsInfo(reportletsInfo);
		FRContext.getLogger().info("reportletsInfo:" + reportletJson);
		if(reportletJson == null) {
			return;
		}
		createFromReportlets(reportletJson, reportletsNames, templates, parameters, req);
	}

	/**
	 * @param reportletsInfo     报表平台参数
	 * @param reportletsNames    <String>
	 * @param req the reportlet request.
	 * @param templates        <TemplateWorkBook[]>
	 * @param parameters         传递多个模版的参数
	 */
	private static void createFromReportlets(String reportletsInfo, List reportletsNames, List templates, List parameters, ReportletRequest req) {
		try {
			// One malformed array or object stops the loop; the error is logged and entries
			// already added are kept.
			JSONArray array = new JSONArray(reportletsInfo);
			for(int i = 0; i < array.length(); i++) {
				Map parameterMap = new HashMap();
				JSONObject jo = array.getJSONObject(i);           //{'reportlet':'reportlet.cpt'}
				Iterator it = jo.keys();

				// 获取URL信息
				while (it.hasNext()) {
					String key = (String)it.next();
                    Object values = jo.get(key);
                    // String values are decoded with CodeUtils.decodeText; numbers and other JSON
                    // values are stored unchanged.
                    parameterMap.put(key, values instanceof String ? CodeUtils.decodeText(String.valueOf(values)) : values); // 可能会是数字和string类型
				}

				// An entry without a "reportlet" key is skipped; when present, the key stays in
				// parameterMap and is passed on to execute with the other parameters.
				String reportletName = (String)parameterMap.get("reportlet");  // 获取reportlet属性

                if (reportletName != null) {
                    try {
                        // A reportlet that fails to generate or create its template is logged and
                        // skipped; the lists are only appended after createReport succeeds, so
                        // they stay aligned.
                        Reportlet reportlet = NormalReportletGenerator.getInstance().generate(reportletName);
                        TemplateWorkBook tplWB = reportlet.createReport(req);
                        reportletsNames.add(reportletName);
                        templates.add(tplWB);
                        parameters.add(parameterMap);

                    } catch (Exception e) {
                        FRContext.getLogger().error(e.getMessage(), e);
                    }

                }
			}
		} catch (JSONException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
	}

	/**
	 * 转义reportletInfo: 先尝试做cjkDecode, 以'('开头时转为JSON数组字符串
	 *
	 * @param reportletsInfo 多个模版的信息
	 * @return JSON字符串
	 */
	public static String transferReportletsInfo(String reportletsInfo) {
		try {
			// The trimmed string is cjk-decoded; if decoding throws, the original untrimmed string
			// is used instead.
			reportletsInfo = CodeUtils.cjkDecode(reportletsInfo.trim());
		} catch (Exception e) {
			//do nothing
		}
		String reportletJsonStr = null;
		// Only a leading '(' triggers conversion; any other text is returned as is and parsed as
		// JSON later.
		if (reportletsInfo.length() > 0 && reportletsInfo.charAt(0) == '(') {
			reportletJsonStr = transferToJSONString(reportletsInfo);
		} else {
			reportletJsonStr = reportletsInfo;
		}

		return reportletJsonStr;
	}

	/**
	 * 将括号包围的reportlet信息转为JSON数组字符串, 并给值加上引号.
	 */
	public static String transferToJSONString(String reportletsInfo) {
        if (reportletsInfo == null) {
            return null;
        }
        String tmpStr = reportletsInfo.trim();
        if (tmpStr.length() <= 0) {
            return null;
        }
        // Drops the first and last characters, the surrounding parentheses, without checking what
        // they are.
        tmpStr = tmpStr.substring(1, tmpStr.length() - 1);

        StringBuffer sb = new StringBuffer("[");
        // Trace: "({reportlet:a.cpt,p1:1})" becomes "{reportlet:a.cpt,p1:1}". The first match
        // "reportlet:a.cpt" is preceded by "{", which is appended, then reportlet:"a.cpt". The
        // second match "p1:1" follows ",", giving p1:"1". Then "}" and "]" close the result as
        // [{reportlet:"a.cpt",p1:"1"}]. Every value becomes a quoted string, numbers included.
        Matcher matcher = KEY_VALUE_PATTERN.matcher(tmpStr);
        int p = 0;
        int i = 0;
        while (matcher.find()) {
            i = p;
            String middleStr = tmpStr.substring(i, matcher.start());
            if (middleStr != null && middleStr.length() > 0) {
                sb.append(middleStr);
            }
            p = matcher.end();
            String kv = matcher.group();
            String[] keyvalue = kv.split(":");
            // A pair that does not split into exactly two parts is copied unquoted: "t:1:2" gives
            // three parts and "a:" gives one.
            if (keyvalue.length != 2) {
                sb.append(kv);
                continue;
            }
            sb.append(keyvalue[0]).append(':').append(JSONObject.quote(keyvalue[1]));
        }
        // Appends any text after the last match, such as a closing brace.
        sb.append(tmpStr.substring(p, tmpStr.length()));
        sb.append(']');

        return sb.toString();
	}

	/**
	 * 合并多个模版的模版工作簿, execute 直接返回已执行的结果
	 */
	private static class MultiTempalteWorkBook extends AbstractImportJsCssProvider implements TemplateWorkBook {

		/**
		 * First template, which by now holds the reports of every template; structural reads
		 * delegate to it.
		 */
		private TemplateWorkBook template;
		/**
		 * First result workbook with all later results appended; returned by both execute methods.
		 */
		private ResultWorkBook result;

		private MultiTempalteWorkBook(TemplateWorkBook template, ResultWorkBook result) {
            this.template = template;
            this.result = result;
    }

		@Override
		public void addAttrMark(IOFileAttrMark attrMark) {

			template.addAttrMark(attrMark);
		}

		@Override
		public <T extends IOFileAttrMark> T getAttrMark(String provider) {
			return (T) template.<T>getAttrMark(provider);
		}

		public void addReport(TemplateReport report) {
			// Operations that would add, replace or remove reports throw, so the merged report
			// list cannot be changed through this wrapper.
			throw new UnsupportedOperationException();
	}

		public void addReport(String reportName, TemplateReport report) {
			throw new UnsupportedOperationException();
		}


		public int getReportIndex(TemplateReport report) {
			return template.getReportIndex(report);
		}

		public ReportParameterAttr getReportParameterAttr() {
			return template.getReportParameterAttr();
		}

		public TemplateReport getTemplateReport(int index) {
			return template.getTemplateReport(index);
	}

		public ReportFitAttrProvider getFitAttr() {
			return template.getFitAttr();
		}

		public void setFitAttr(ReportFitAttrProvider fitAttr) {
			template.setFitAttr(fitAttr);
		}

		public void apply4Parameters(Map parameterMap) {
			template.apply4Parameters(parameterMap);
		}

		/**
		 * Ignores the parameters and the actor and returns the same precomputed result on every
		 * call.
		 */
		public ResultWorkBook execute(Map parameterMap, Actor actor) {
			return result;
		}

		public ResultWorkBook execute(Map parameterMap, Actor actor, int index) {
			return execute(parameterMap, actor);
		}

		public Parameter[] getParameters() {
			// Reports no parameters, whatever the merged templates declare.
			return new Parameter[0];
		}

		public void setReport(int index, TemplateReport report) {
			throw new UnsupportedOperationException();
	}

		public void setReport(int index, String name, TemplateReport report) {
			throw new UnsupportedOperationException();
	}

		public void setReportParameterAttr(ReportParameterAttr parameterAttr) {
			template.setReportParameterAttr(parameterAttr);
		}

		public Report getReport(int index) {
			return template.getReport(index);
		}
        public int getReportCount() {
            return template.getReportCount();
        }

        public ECReport getElementCaseReport(int i) {
            return template.getElementCaseReport(i);
        }

        public WorkSheet getTemplateElementCaseReport(int i) {
            return template.getTemplateElementCaseReport(i);
        }

        public boolean isElementCaseBook() {
            return template.isElementCaseBook();
        }

        public boolean isElementCaseBook(int i) {
            return template.isElementCaseBook(i);
        }

		public ReportExportAttr getReportExportAttr() {
			return template.getReportExportAttr();
		}

		public String getReportName(int index) {
			return template.getReportName(index);
		}

		public ReportWebAttr getReportWebAttr() {
			return template.getReportWebAttr();
	}

		public void removeReport(String name) {
			throw new UnsupportedOperationException();
	}

		public void removeReport(int index) {
			throw new UnsupportedOperationException();
	}

		public void removeReports() {
			throw new UnsupportedOperationException();
	}

		/**
		 * These setters update both the template and the result so that the two stay consistent.
		 */
		public void setReportExportAttr(ReportExportAttr attr) {
			template.setReportExportAttr(attr);
			result.setReportExportAttr(attr);
	}

		public void setReportName(int index, String name) {
			template.setReportName(index, name);
			result.setReportName(index, name);
	}

		public void setReportWebAttr(ReportWebAttr attr) {
			template.setReportWebAttr(attr);
			result.setReportWebAttr(attr);
	}

		public void readXML(XMLableReader reader) {
			// The merged workbook cannot be read from or written to XML.
			throw new UnsupportedOperationException();
	}

		public void writeXML(XMLPrintWriter writer) {
			throw new UnsupportedOperationException();
	}

        /**
         * Table data can be read or cleared through the template; putting, removing or renaming it
         * throws.
         */
        public void clearAllTableData() {
            template.clearAllTableData();
        }

        public TableData getTableData(String name) {
            return template.getTableData(name);
        }

        public Iterator getTableDataNameIterator() {
            return template.getTableDataNameIterator();
        }

        public void putTableData(String name, TableData data) {
            throw new UnsupportedOperationException();
	}
        public void removeTableData(String name) {
            throw new UnsupportedOperationException();
    }

        public boolean renameTableData(String oldName, String name) {
            throw new UnsupportedOperationException();
        }

		@Override
		public Object clone() throws CloneNotSupportedException {
			// The template and result fields are replaced with their own clones, so the copy does
			// not share those two objects with the original.
			MultiTempalteWorkBook clone = (MultiTempalteWorkBook)super.clone();
			clone.template = (TemplateWorkBook)this.template.clone();
			clone.result = (ResultWorkBook)this.result.clone();
			return clone;
	}
	}

    /**
     * Matches a run with no braces or commas that contains a colon; a run with extra colons
     * matches whole and is then copied unquoted.
     */
    private static final Pattern KEY_VALUE_PATTERN = Pattern.compile("[^{,}]*:[^{,}]*"); // 正则表达式 （key：value）
}
