/*
 * Holds a report's browser settings: title, printer, background, page, view and write content, CSS
 * and JS import paths, and a cache validation interval. It reads and writes these as XML. readXML
 * handles one child tag per call and fills the matching field, while writeXML emits a
 * ReportWebAttr element containing only the parts that are set. getToolBarManagers picks a content
 * object by toolbar type and falls back to the global ReportWebAttr from ConfigManager when this
 * report's one is null. The import lists are created on first add, so both null and empty read as
 * count 0. clone gives the copy its own lists and clones each non-null part.
 */
package com.fr.web.attr;

import com.fr.base.BaseXMLUtils;
import com.fr.base.ConfigManager;
import com.fr.base.background.ColorBackground;
import com.fr.general.Background;
import com.fr.report.web.Printer;
import com.fr.report.web.ToolBarManager;
import com.fr.report.web.WebContent;
import com.fr.report.web.WebPage;
import com.fr.report.web.WebView;
import com.fr.report.web.WebWrite;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.ImportJsCssProvider;
import com.fr.xml.SynchronizedFrozenColumnRow;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 表示浏览器中的相关属性,主要为WebPage,WebWrite,WebView,浏览器工具栏。
 * </p>
 * 
 * @see com.fr.report.web.WebContent
 * @see com.fr.report.web.ToolBarManager
 * 
 */
public class ReportWebAttr implements XMLWriter, XMLReadable, Cloneable, Serializable, ImportJsCssProvider {
    /**
     * Null by default; blank titles are neither read nor written.
     */
    private String title = null;
    private Printer printer;
    private WebPage page = null;
    private WebWrite write = null;
    private WebView view = null;
    /**
     * Null until the first addJSImport; every reader treats null as an empty list.
     */
    private List<String> jsImportList = null;
    private List<String> cssImportList = null;
    /**
     * Null or a white color background is left out of the XML.
     */
    private Background background = null;
    /**
     * Zero means unset and is not written to XML.
     */
    private long cacheValidateTime = 0;



	/**
     * 返回报表平台的浏览器标题。
     */
    public String getTitle() {
        return title;
    }

    /**
     * 设置报表平台的浏览器标题,默认为null。
     * 
     * @param title
     *            浏览器标题
     */
    public void setTitle(String title) {
        this.title = title;
    }
    
    /**
	 * 设置Cache server验证的间隔.
	 * @param t 间隔
	 */
	public void setCacheValidateTime(long t){
		this.cacheValidateTime = t;
	}

	/**
	 * 返回Cache server验证的间隔.
	 * @return 验证间隔
	 */
	public long getCacheValidateTime(){
		return this.cacheValidateTime;
	}

    /**
     * 返回分页预览的属性。
     * 
     * @see com.fr.report.web.WebPage
     */
    public WebPage getWebPage() {
        return page;
    }

    /**
     * 设置分页预览的属性。
     * 
     * @see com.fr.report.web.WebPage
     */
    public void setWebPage(WebPage page) {
        this.page = page;
    }

    /**
     * 返回全页预览的属性。
     */
    public WebView getWebView() {
        return view;
    }

    /**
     * 设置全页预览的属性。
     * 
     * @see com.fr.report.web.WebView
     */
    public void setWebView(WebView view) {
        this.view = view;
    }

    /**
     * 返回填报预览的相关属性。
     * 
     * @see com.fr.report.web.WebWrite
     */
    public WebWrite getWebWrite() {
        return write;
    }

    /**
     * 设置填报预览的相关属性。
     * 
     * @see com.fr.report.web.WebWrite
     */
    public void setWebWrite(WebWrite write) {
        this.write = write;
    }

    /**
     * 返回打印机的属性。
     * 
     * @return 打印机属性
     * 
     * @see com.fr.report.web.Printer
     */
    public Printer getPrinter() {
        return printer;
    }

    /**
     * 设置打印机的属性。
     * 
     * @param printer
     *            打印机属性
     */
    public void setPrinter(Printer printer) {
        this.printer = printer;
    }

    /**
     * 返回报表背景属性。
     * 
     * @see com.fr.general.Background
     */
    public Background getBackground() {
        return background;
    }

    /**
     * 设置报表背景属性。
     */
    public void setBackground(Background background) {
        this.background = background;
    }

    /**
     * Returns the count of the javascript file to be imported
     * 
     * @return The count.
     */
    public int getJSImportCount() {
        return (jsImportList == null) ? 0 : jsImportList.size();
    }

    /**
     * Returns the javascript file to be imported in the index order.
     * 
     * @param index
     *            The index of the jsimport item.
     * @return The javascript file path.
     */
    public String getJSImport(int index) {
        // Returns null only when no list exists; an out-of-range index on an existing list throws
        // IndexOutOfBoundsException.
        return (jsImportList == null) ? null : (String) jsImportList.get(index);
    }
    
    /**
     * 获取工具条
     * 
     * @param tbType
     *            工具条类型
     * @return 获取的工具条数组
     */
    public ToolBarManager[] getToolBarManagers(int tbType) {
        WebContent wc = null;  
    	// The global attribute is looked up on every call, even when this report's content is set.
    	ReportWebAttr rwa = (ReportWebAttr) ConfigManager.getProviderInstance().getGlobalAttribute(ReportWebAttr.class);
        // Type 1 uses write content, 2 uses view content, and any other value, for example 0, uses
        // page content.
        switch (tbType) {
		case 1:
			wc = getWebWrite();
			if (invalidCotent(wc, rwa)) {
				wc = rwa.getWebWrite();
			}
			break;
		case 2:
			wc = getWebView();
			if (invalidCotent(wc, rwa)) {
				wc = rwa.getWebView();
			}
			break;
		default:
			wc = getWebPage();
			if (invalidCotent(wc, rwa)) {
				wc = rwa.getWebPage();
			}
			break;
		}
        
        // Null when neither this report nor the global attribute has content of that type, or when
        // no global attribute exists.
        if (wc == null) {
            return null;
        }

        return wc.getToolBarManagers();
    }
    
    private boolean invalidCotent(WebContent wc, ReportWebAttr rwa) { 
    	// The fallback applies only when this report's content is missing and a global attribute
    	// exists; with a null global, wc stays null.
    	return wc == null && rwa != null;
    }

    /**
     * Interface to clear the js import list.
     * 
     */
    public void clearJSImportList() {
        if (jsImportList != null) {
            // Clears the list but keeps it, so the count becomes 0 and later adds reuse the same
            // list.
            jsImportList.clear();
        }
    }

    /**
     * Add the javascript file imported.
     *  
     * @param js The javascript file imported.
     */
    public void addJSImport(String js) {
        if (jsImportList == null) {
            jsImportList = new ArrayList<String>();
        }
        jsImportList.add(js);
    }

    /**
     * Returns the count of the css file to be imported
     * 
     * @return The count.
     */
    public int getCSSImportCount() {
        return (cssImportList == null) ? 0 : cssImportList.size();
    }

    /**
     * Returns the css file to be imported in the index order.
     * 
     * @param index
     *            The index of the CSSImport item.
     * @return The css file path.
     */
    public String getCSSImport(int index) {
        return (cssImportList == null) ? null : (String) cssImportList.get(index);
    }

    /**
     * Interface to clear the css import list.
     * 
     */
    public void clearCSSImportList() {
        if (cssImportList != null) {
            cssImportList.clear();
        }
    }
    
    /**
     * Adds a css file to be imported.
     * 
     * @param css The css file's path.
     */
    public void addCSSImport(String css){
        if (cssImportList == null) {
            cssImportList = new ArrayList<String>();
        }
        cssImportList.add(css);
    }

    /**
     * Returns the javascript file array imported.
     * 
     * @return The javascript file array imported.
     */
    public String[] getJSImport() {
    	if (jsImportList == null) {
			// An empty array rather than null, so callers can loop without a null check.
			return ArrayUtils.EMPTY_STRING_ARRAY;
		}
        return  (String[])jsImportList.toArray(new String[jsImportList.size()]);
    }

    /**
     * Returns the css file array imported.
     * 
     * @return The css file array imported.
     */
    public String[] getCSSImport() {
    	if (cssImportList == null) {
			return ArrayUtils.EMPTY_STRING_ARRAY;
		}
        return  (String[])cssImportList.toArray(new String[cssImportList.size()]);
    }
    
	public void readXML(XMLableReader reader) {
		String tagName = null;
		// Only child nodes are handled, one tag per call; unknown tag names are ignored.
		if (reader.isChildNode()) {
			tagName = reader.getTagName();
			if (tagName.equals("Title")) {
				String title;
				// Blank titles are skipped, leaving any earlier title in place.
				if (StringUtils.isNotBlank(title = reader.getElementValue())) {
					setTitle(title);
				}
			} else if (tagName.equals("ServerPrinter")) {
				// Each ServerPrinter tag replaces the printer with a fresh object filled by the
				// reader.
				printer = new Printer();
				reader.readXMLObject(printer);
			} else if (tagName.equals("Background")) {
				setBackground(BaseXMLUtils.readBackground(reader));
			} else if (tagName.equals("CSSImport")) {
				String css;
				if ((css = reader.getElementValue()) != null) {
					addCSSImport(css);
				}
			} else if (tagName.equals("WriteCSSImport")) {
				// WriteCSSImport and WidgetCSSImport go into the same list as CSSImport, so
				// writeXML later writes all three as CSSImport tags.
				String css;
				if ((css = reader.getElementValue()) != null) {
					addCSSImport(css);
				}
			} else if (tagName.equals("WidgetCSSImport")) {
				String css;
				if ((css = reader.getElementValue()) != null) {
					addCSSImport(css);
				}
			} else if (tagName.equals("JSImport")) {
				// A null value adds nothing; an empty string is still added.
				String js = reader.getElementValue();
				if (js != null) {
					addJSImport(js);
				}
			} else if (tagName.equals("WebPageContent")) {
				// A page already created by an earlier ToolbarManager tag is replaced here by a
				// new one.
				page = new WebPage();
				reader.readXMLObject((page));
			} else if (tagName.equals("WebViewContent")) {
				view = new WebView();
				reader.readXMLObject(view);
			} else if (tagName.equals("WebWriteContent")) {
				write = new WebWrite();
				reader.readXMLObject(write);
			} else if ("CacheValidateTime".equals(tagName)) {
				String t = reader.getElementValue();
				// A missing value gives 0, and text that is not a number makes Long.parseLong
				// throw NumberFormatException.
				setCacheValidateTime(t == null ? 0 : Long.parseLong(t));
			}else if (tagName.equals("ToolbarManager")) {
				readToolBar(reader);
			}else if (tagName.equals("FrozenColumnRow")) {
				readFrozenColumnRow(tagName, reader);
			}
		}
	}

	/**
	 * Makes one ToolBarManager the only toolbar of the page content, creating the page if needed
	 * and replacing any toolbars it already had.
	 */
	private void readToolBar(XMLableReader reader) {
		ToolBarManager tbm = new ToolBarManager();
		reader.readXMLObject(tbm);
		if (page == null) {
			page = new WebPage();
		}
		page.setToolBarManagers(new ToolBarManager[] { tbm });
	}

	private void readFrozenColumnRow(String tagName, XMLableReader reader) {
		String str;
		// The attribute is looked up as FrozenColumnRow first and then as frozenColumnRow; if
		// neither is present, nothing changes.
		if ((str = reader.getAttrAsString("FrozenColumnRow", null)) != null || (str = reader.getAttrAsString("frozenColumnRow", null)) != null) {
			ColumnRow columnBrow = ColumnRow.valueOf(str);
			// Write content is created if missing, but the parsed cell is handed to
			// SynchronizedFrozenColumnRow and not kept in this object.
			if (write == null) {
				write = new WebWrite();
			}
			SynchronizedFrozenColumnRow.putSynchronizedFrozenColumnRow(columnBrow);
		}
	}
    
    /**
     * Write the attributes to the XML file.
     *
     * @param writer the writer write xml
     */
    public void writeXML(XMLPrintWriter writer) {
        // Output order is title, printer, page, view, write, background, CSS imports, JS imports,
        // then cache time; parts that are absent are skipped.
        writer.startTAG("ReportWebAttr");
        if (StringUtils.isNotBlank(getTitle())) {
        	writer.startTAG("Title").textNode(getTitle()).end();
        }
        if (printer != null) {
            // No wrapper tag is opened here for the printer, unlike page, view and write, which
            // are wrapped in their content tags.
            printer.writeXML(writer);
        }
        if (page != null) {
        	writer.startTAG("WebPageContent");
            page.writeXML(writer);
            writer.end();
        }
        if (view != null) {
        	writer.startTAG("WebViewContent");
            view.writeXML(writer);
            writer.end();
        }
        if (write != null) {
        	writer.startTAG("WebWriteContent");
            write.writeXML(writer);
            writer.end();
        }
        Background bg = getBackground();
        // A white color background and a null one are both left out, so reading the XML back
        // leaves the background null.
        if(!ColorBackground.getInstance(Color.white).equals(bg) && bg != null){
            BaseXMLUtils.writeBackground(writer, bg);
        }
        
		int count = getCSSImportCount();
		String temp = null;
		// CSS paths are written in list order under the CSSImport tag, whichever import tag they
		// were read from.
		for (int i = 0; i < count; i++) {
			temp = getCSSImport(i);
			writer.startTAG("CSSImport").textNode(temp).end();
		}
		count = getJSImportCount();
		for (int i = 0; i < count; i++) {
			temp = getJSImport(i);
			writer.startTAG("JSImport").textNode(temp).end();
		}
		// A zero interval is not written, and reading then leaves the field at its default of 0.
		if(this.cacheValidateTime != 0){
			writer.startTAG("CacheValidateTime").textNode(String.valueOf(this.cacheValidateTime)).end();
		}		
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly; the steps below replace shared references with
        // copies.
        ReportWebAttr rwa = (ReportWebAttr) super.clone();
        if (background != null) {
            rwa.background = (Background) background.clone();
        }
        if (printer != null) {
            rwa.printer = (Printer) printer.clone();
        }
        if (page != null) {
            rwa.page = (WebPage) page.clone();
        }
        if (view != null) {
            rwa.view = (WebView) view.clone();
        }
        if (write != null) {
            rwa.write = (WebWrite) write.clone();
        }
        if (this.cssImportList != null) {
            // New lists mean adds or clears on the clone leave the original's lists unchanged; the
            // path strings themselves are shared.
            rwa.cssImportList = new ArrayList<String>();
            rwa.cssImportList.addAll(this.cssImportList);
        }
        if (this.jsImportList != null) {
            rwa.jsImportList = new ArrayList<String>();
            rwa.jsImportList.addAll(this.jsImportList);
        }

        return rwa;
    }
}
