/*
 * Holds a template workbook that runs as an embedded report, plus parameter key-value pairs and a
 * flag for extending the owner's parameters. execute runs the wrapped workbook and wraps its
 * output in a ResultSubReport. readXML rebuilds the workbook from its recorded class name, and
 * wraps an old single report in a new workbook. writeXML emits the attribute, packee and parameter
 * tags, each of which readXML handles by tag name. clone copies the workbook and each key-value
 * pair.
 */
package com.fr.report.cell.cellattr.core;

import com.fr.base.FRContext;
import com.fr.base.core.KV;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.LinkWorkBookTemplate;
import com.fr.main.impl.WorkBook;
import com.fr.report.report.Report;
import com.fr.report.report.TemplateReport;
import com.fr.stable.ActorFactory;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SubReport implements XMLable {
	public static final String XML_TAG = "SubReport";

	private TemplateWorkBook packee;    // 实际运行object.
	private KV[] parameterKVS;  // 从外部传入的参数键值对.
    /**
     * Defaults to false; writeXML records it only when true, and readXML leaves it unchanged when
     * the attribute is absent.
     */
    private boolean isExtendOwnerParameters = false;
	public SubReport() {
		// Starts with an empty WorkBook so that packee is non-null for execute, writeXML and clone
		// before any XML is read.
		this(new WorkBook());
	}

    public SubReport(TemplateWorkBook packee) {
        this.packee = packee;
    }

    public TemplateWorkBook getPackee() {
		return packee;
	}

	public void setPackee(TemplateWorkBook packee) {
		this.packee = packee;
	}

	public KV[] getParameterKVS() {
		return parameterKVS;
	}

	public void setParameterKVS(KV[] parameterKVS) {
		this.parameterKVS = parameterKVS;
	}

    /**
     * 是否扩展父模板的参数
     * @return 是则返回true.
     */
    public boolean isExtendOwnerParameters() {
        return this.isExtendOwnerParameters;
    }

    /**
     * 设置是否扩展父模板的参数
     * @param isExtend 是则传入true.
     */
    public void setExtendOwnerParameters(boolean isExtend) {
        this.isExtendOwnerParameters = isExtend;
    }

	/**
	 * 执行子模板，并返回执行后的结果
	 * @param ps 输入的参数
	 * @return 执行后的结果
	 */
	public ResultSubReport execute(Map ps) {
		// Passes the caller's parameter map and the actor registered under "page" to the
		// workbook's own execute, then wraps the result; packee must be non-null here.
		return new ResultSubReport(packee.execute(
			ps,
			ActorFactory.getActor("page")
		));
	}

	/**
	 * 导入XML.
	 * @param reader XML文件读入流.
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (tagName.equals("packee")) {
				String className;
				if (((className = reader.getAttrAsString("class", null)) != null)) {
					try {
                        Object report = null;
                        //DO NOT USE LinkReportTemplate class here
                        if((className.endsWith(".LinkReportTemplate") || className.endsWith(".LinkWorkBookTemplate"))){
                        	report = new LinkWorkBookTemplate();	
                        } else {
                        	// Other classes load through this class's loader without static
                        	// initialization and are instantiated only when they implement
                        	// TemplateWorkBook or TemplateReport; otherwise report stays null and
                        	// packee is left unchanged.
                        	Class reportClass = Class.forName(className, false, SubReport.class.getClassLoader());
                        	if (TemplateWorkBook.class.isAssignableFrom(reportClass)
                        			|| TemplateReport.class.isAssignableFrom(reportClass)) {
                        		report = reportClass.newInstance();
                        	}
                        }
                        
						// packee is set before the child XML is read, so if reading fails the
						// partly filled workbook stays in place.
						if (report instanceof TemplateWorkBook) {
							TemplateWorkBook wb = (TemplateWorkBook) report;
							setPackee(wb);
							reader.readXMLObject(wb);
						} else if (report instanceof TemplateReport) {
							// 旧版单个报表包装成工作簿
							TemplateWorkBook wb = new WorkBook();
							wb.addReport("Compatible0651WorkSheet", (TemplateReport)report);
							this.setPackee(wb);
							reader.readXMLObject((Report)report);
							wb.setReportName(0, "sheet1");
						}
					} catch (Exception e) {
						// Any failure in loading, instantiating or reading is logged and not
						// rethrown.
						FRContext.getLogger().error("Failed to read subReport" + e.getMessage());
					}
				}
			} else if ("KVS".equals(tagName) || "KTVS".equals(tagName)){
				// Both tag names read the same array, but writeXML always writes "KVS".
				this.parameterKVS = KV.readKTVArray(reader);
			} else if("SubReportAttr".equals(tagName)) {
                String extendOwnerParameter = reader.getAttrAsString("extendOwnerParameter", null);
                if (extendOwnerParameter != null) {
                    // Any value other than a case-insensitive "true" parses to false.
                    this.isExtendOwnerParameters = Boolean.valueOf(extendOwnerParameter);
                }
            }
        }
	}

	/**
	 * 输出到XML文件
	 * @param writer XMLPrintWriter
	 */
	public void writeXML(XMLPrintWriter writer) {

        // The attribute tag is always written, even when empty, because the flag is only recorded
        // when true.
        writer.startTAG("SubReportAttr");
        if (this.isExtendOwnerParameters){
            writer.attr("extendOwnerParameter", this.isExtendOwnerParameters);
        }
        writer.end();
		writer.startTAG("packee");
		writer.classAttr(packee.getClass());
		packee.writeXML(writer);
		writer.end();

		writer.startTAG("KVS");
		// A null array writes an empty KVS tag; null entries are skipped, so the array read back
		// is shorter and later indices shift down.
		final int len = parameterKVS == null ? 0 : parameterKVS.length;
		for(int i = 0; i < len; i ++) {
			if(parameterKVS[i] != null) {
				parameterKVS[i].writeXML(writer);
			}
		}
		writer.end();
	}

	/**
	 * 克隆。
	 * @return Object克隆后的对象。
	 * @throws CloneNotSupportedException 不支持克隆异常
	 */
	public Object clone() throws CloneNotSupportedException {
		SubReport sr = (SubReport) super.clone();
		sr.setPackee((TemplateWorkBook) packee.clone());
		if(parameterKVS != null) {
			// Copies entry by entry, keeping null entries at their positions; a null array stays
			// null in the copy.
			List kvs = new ArrayList();
			for(int i = 0; i < parameterKVS.length; i ++) {
				if(parameterKVS[i] == null) {
					kvs.add(null);
				} else {
					kvs.add(parameterKVS[i].clone());
				}
			}
			sr.setParameterKVS((KV[])kvs.toArray(new KV[kvs.size()]));
		}
		return sr;
	}
}
