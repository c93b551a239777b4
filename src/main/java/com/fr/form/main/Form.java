package com.fr.form.main;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TableData;
import com.fr.base.io.IOFile;
import com.fr.data.TableDataSource;
import com.fr.form.FormElementCaseProvider;
import com.fr.form.FormProvider;
import com.fr.form.ui.DataControl;
import com.fr.form.ui.ElementCaseEditorProvider;
import com.fr.form.ui.Widget;
import com.fr.form.ui.WidgetValue;
import com.fr.form.ui.container.WAbsoluteLayout;
import com.fr.form.ui.container.WLayout;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.fun.IOFileAttrMark;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.WidgetSessionIDInfor;

import java.awt.Rectangle;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A form template: widgets laid out in a body, element cases among them, the table data they
 * compute with and the parameters of the form.
 */
public class Form implements IOFile, FormProvider, TableDataSource, XMLable, Serializable {

    public static final String XML_TAG = "Form";

    /**
     * The default body; readXML replaces it only when the Layout tag reads as a WLayout.
     */
    private WLayout container = new WAbsoluteLayout();
    /**
     * Linked so names keep insertion order, which the name iterator, renameTableData and writeXML
     * all follow.
     */
    private Map<String, TableData> tableDataMap = new LinkedHashMap<String, TableData>();
    /**
     * Never null, because setParameters turns null into an empty array; writeXML and clone rely on
     * length.
     */
    private Parameter[] parameters = new Parameter[0];
    /**
     * Keyed by each mark's xmlTag, so a second mark with the same tag replaces the first.
     */
    private Map<String, IOFileAttrMark> attrMarks = new LinkedHashMap<String, IOFileAttrMark>();
    private boolean fitInBrowser = false;
    /**
     * The size the body was designed at, in pixels; 0 when not given, then taken from the widgets.
     */
    private int width = 0;
    /**
     * Same rule as width.
     */
    private int height = 0;

    public WLayout getContainer() {
        return container;
    }

    public boolean isFitInBrowser() {
        return fitInBrowser;
    }

    public Parameter[] getParameters() {
        return parameters;
    }

    public void setParameters(Parameter[] parameters) {
        this.parameters = parameters == null ? new Parameter[0] : parameters;
    }

    public IOFileAttrMark getAttrMark(String tag) {
        return tag == null ? null : attrMarks.get(tag);
    }

    public void addAttrMark(IOFileAttrMark mark) {
        if (mark != null) {
            attrMarks.put(mark.xmlTag(), mark);
        }
    }

    /**
     * Calls the adapter for each widget of the type (all widgets for null) in the container and
     * its nested layouts, depth first; layout wrappers of widgets are passed through.
     */
    public static void traversalWidget(Widget container, WidgetGatherAdapter adapter, Class type) {
        // The type test applies to the unwrapped widget; a null after unwrapping ends this branch.
        Widget w = WLayout.unwrap(container);
        if (w == null) {
            return;
        }
        // A matching layout reaches the adapter before its children do.
        if (type == null || type.isInstance(w)) {
            adapter.dealWith(w);
        }
        if (w instanceof WLayout) {
            WLayout layout = (WLayout) w;
            for (int i = 0; i < layout.getWidgetCount(); i++) {
                traversalWidget(layout.getWidget(i), adapter, type);
            }
        }
    }

    public Widget getWidgetByName(String name) {
        return container.getWidgetByName(name);
    }

    public ElementCaseEditorProvider[] getElementCases() {
        final List<ElementCaseEditorProvider> list = new ArrayList<ElementCaseEditorProvider>();
        traversalWidget(container, new WidgetGatherAdapter() {
            public void dealWith(Widget widget) {
                // Safe cast: the type filter passes only ElementCaseEditorProvider widgets.
                list.add((ElementCaseEditorProvider) widget);
            }
        }, ElementCaseEditorProvider.class);
        return list.toArray(new ElementCaseEditorProvider[list.size()]);
    }

    /**
     * The starting values of the named data widgets that the parameters do not give yet, computed
     * with the parameters and this form's table data.
     */
    public Map getWidgetDefaultValueMap(Map parameterMap, Repository repository) {
        final Map<String, Object> result = new HashMap<String, Object>();
        // Null parameters count as none given.
        final Map given = parameterMap == null ? new HashMap() : parameterMap;
        final Calculator calculator = Calculator.createCalculator();
        // Parameters are pushed first so default formulas can refer to them. The form is set as
        // TableDataSource so those formulas can use its table data.
        calculator.pushNameSpace(ParameterMapNameSpace.create(given));
        calculator.setAttribute(TableDataSource.KEY, this);
        traversalWidget(container, new WidgetGatherAdapter() {
            public void dealWith(Widget widget) {
                String name = widget.getWidgetName();
                WidgetValue value = ((DataControl) widget).getWidgetValue();
                // A widget is skipped when its name is given as is or upper-cased. Widget "area"
                // is skipped for key "AREA", but widget "AREA" is not skipped for key "area".
                if (name == null || value == null || given.containsKey(name) || given.containsKey(name.toUpperCase())) {
                    return;
                }
                Object v = value.getResult(calculator);
                // Null results are left out, so the map holds only computed values.
                if (v != null) {
                    result.put(name, v);
                }
            }
        }, DataControl.class);
        return result;
    }

    /**
     * Computes every element case of the form into the session, each under its widget name.
     */
    public void executeElementCases(WidgetSessionIDInfor sessionIDInfor, Map parameterMap) {
        // Cases are visited in layout order, depth first.
        ElementCaseEditorProvider[] cases = getElementCases();
        for (int i = 0; i < cases.length; i++) {
            FormElementCaseProvider ec = cases[i].getElementCase();
            if (ec == null) {
                continue;
            }
            // Name and table data are set before computing, because results are kept under the
            // name and formulas need this form's table data.
            ec.setName(cases[i].getWidgetName());
            ec.setTabledataSource(this);
            ec.executeAll(sessionIDInfor, parameterMap);
        }
    }

    /**
     * The body config for the web client, with the fit flag and the design size.
     */
    public JSONObject createContentJSONConfig(Repository repository, Calculator calculator) throws JSONException {
        JSONObject jo = container.createJSONConfig(repository, calculator, null);
        jo.put("fit", fitInBrowser);
        jo.put("designWidth", getDesignWidth());
        jo.put("designHeight", getDesignHeight());
        return jo;
    }

    private int getDesignWidth() {
        // A stored width above 0 wins; otherwise the width is taken from the widgets.
        return width > 0 ? width : boundsExtent(true);
    }

    private int getDesignHeight() {
        return height > 0 ? height : boundsExtent(false);
    }

    /**
     * The farthest right or bottom edge among the body's top-level widgets that have bounds.
     * Widgets at x 0 width 300 and x 250 width 200 give 450. An empty body gives 0.
     */
    private int boundsExtent(boolean horizontal) {
        int max = 0;
        for (int i = 0; i < container.getWidgetCount(); i++) {
            Widget w = container.getWidget(i);
            if (w instanceof WAbsoluteLayout.BoundsWidget) {
                Rectangle r = ((WAbsoluteLayout.BoundsWidget) w).getBounds();
                max = Math.max(max, horizontal ? r.x + r.width : r.y + r.height);
            }
        }
        return max;
    }

    /**
     * When __FIT__ is true, scales the bounds of the body widgets from the design size to the
     * paper size given as _PAPERWIDTH and _PAPERHEIGHT (pixels); the new size becomes the design
     * size, so calling again with the same size changes nothing.
     */
    public void resizeFormElems(Map parameterMap) {
        // Only "true" in any case turns fitting on. A missing key becomes "null", which reads as
        // false.
        if (parameterMap == null || !Boolean.valueOf(String.valueOf(parameterMap.get("__FIT__"))).booleanValue()) {
            return;
        }
        int paperWidth = toInt(parameterMap.get("_PAPERWIDTH"));
        int paperHeight = toInt(parameterMap.get("_PAPERHEIGHT"));
        int designWidth = getDesignWidth();
        int designHeight = getDesignHeight();
        // A missing or non-positive paper size, or a zero design size, leaves that axis at scale
        // 1. Example: design width 800 and paper width 1000 give sx 1.25, so x 80 width 400
        // becomes x 100 width 500.
        double sx = paperWidth > 0 && designWidth > 0 ? (double) paperWidth / designWidth : 1;
        double sy = paperHeight > 0 && designHeight > 0 ? (double) paperHeight / designHeight : 1;
        // When nothing is scaled, the stored design size is left untouched, even if it is 0.
        if (sx == 1 && sy == 1) {
            return;
        }
        for (int i = 0; i < container.getWidgetCount(); i++) {
            Widget w = container.getWidget(i);
            // Only top-level widgets with bounds are scaled here.
            if (w instanceof WAbsoluteLayout.BoundsWidget) {
                WAbsoluteLayout.BoundsWidget bw = (WAbsoluteLayout.BoundsWidget) w;
                Rectangle r = bw.getBounds();
                bw.setBounds(new Rectangle((int) Math.round(r.x * sx), (int) Math.round(r.y * sy),
                        (int) Math.round(r.width * sx), (int) Math.round(r.height * sy)));
            }
        }
        // Storing the scaled size makes it the design size: 800 * 1.25 = 1000, so the next call
        // with paper 1000 gets scale 1 and returns early.
        this.width = (int) Math.round(designWidth * sx);
        this.height = (int) Math.round(designHeight * sy);
    }

    /**
     * Numbers are truncated and text is rounded: Double 12.7 gives 12, while "12.7" gives 13. Null
     * or unparsable text gives 0, which resizeFormElems treats as no size.
     */
    private static int toInt(Object o) {
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        if (o == null) {
            return 0;
        }
        try {
            return (int) Math.round(Double.parseDouble(o.toString().trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public TableData getTableData(String name) {
        return name == null ? null : tableDataMap.get(name);
    }

    public Iterator getTableDataNameIterator() {
        // Iterates a copy of the names, so the table data can be changed while iterating.
        return new ArrayList<String>(tableDataMap.keySet()).iterator();
    }

    public void putTableData(String name, TableData tableData) {
        // A null name or null table data is ignored.
        if (name != null && tableData != null) {
            tableDataMap.put(name, tableData);
        }
    }

    public void removeTableData(String name) {
        tableDataMap.remove(name);
    }

    /**
     * Renames the table data, keeping its place; false when the old name is unknown or the new
     * one is taken.
     */
    public boolean renameTableData(String oldName, String newName) {
        // Renaming to the same name succeeds and changes nothing.
        if (oldName == null || newName == null || !tableDataMap.containsKey(oldName)
                || (tableDataMap.containsKey(newName) && !oldName.equals(newName))) {
            return false;
        }
        // A key cannot be changed in place, so the map is rebuilt in the same order: renaming b to
        // x in {a,b,c} gives {a,x,c}.
        Map<String, TableData> map = new LinkedHashMap<String, TableData>();
        for (Map.Entry<String, TableData> e : tableDataMap.entrySet()) {
            map.put(e.getKey().equals(oldName) ? newName : e.getKey(), e.getValue());
        }
        tableDataMap = map;
        return true;
    }

    public void clearAllTableData() {
        tableDataMap.clear();
    }

    /**
     * Reads the form from its template XML.
     */
    public void readStream(InputStream in) throws Exception {
        XMLableReader reader = XMLableReader.createXMLableReader(in);
        // Throws instead of leaving the form empty.
        if (reader == null) {
            throw new Exception("The form template cannot be read.");
        }
        reader.readXMLObject(this);
    }

    public void readXML(XMLableReader reader) {
        // Attributes of the Form tag are ignored; everything is read from child tags.
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("Layout".equals(tagName)) {
            XMLable layout = GeneralXMLTools.readXMLable(reader);
            // A Layout that reads as anything other than a WLayout leaves the current body in
            // place.
            if (layout instanceof WLayout) {
                this.container = (WLayout) layout;
            }
        } else if ("TableDataMap".equals(tagName)) {
            GeneralXMLTools.readXMLableMap(reader, "TableData", TableData.class, tableDataMap);
        } else if ("Parameters".equals(tagName)) {
            setParameters(BaseXMLUtils.readParameters(reader));
        } else if ("FormAttr".equals(tagName)) {
            this.fitInBrowser = reader.getAttrAsBoolean("fitInBrowser", false);
            // Missing size attributes give 0, so the size is then taken from the widgets.
            this.width = reader.getAttrAsInt("width", 0);
            this.height = reader.getAttrAsInt("height", 0);
        } else if (IOFileAttrMark.XML_TAG.equals(tagName)) {
            XMLable mark = GeneralXMLTools.readXMLable(reader);
            if (mark instanceof IOFileAttrMark) {
                addAttrMark((IOFileAttrMark) mark);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // Width and height are written even when 0, so a form read back gets the same fallback.
        writer.startTAG("FormAttr").attr("fitInBrowser", fitInBrowser).attr("width", width).attr("height", height).end();
        // Empty parameters and table data are left out; on reading, the empty defaults stay.
        if (parameters.length > 0) {
            StableXMLUtils.writeParameters(writer, parameters);
        }
        if (!tableDataMap.isEmpty()) {
            GeneralXMLTools.writeXMLableMap(writer, "TableDataMap", "TableData", tableDataMap);
        }
        GeneralXMLTools.writeXMLable(writer, container, "Layout");
        for (IOFileAttrMark mark : attrMarks.values()) {
            GeneralXMLTools.writeXMLable(writer, mark, IOFileAttrMark.XML_TAG);
        }
        writer.end();
    }

    /**
     * The widgets are cloned, so computing or resizing the copy leaves this form as it is; table
     * data and marks are shared.
     */
    public Object clone() throws CloneNotSupportedException {
        // After the shallow super.clone, each map is replaced by a new one: putTableData on the
        // copy does not add to this form, but a change inside a shared TableData shows in both.
        Form form = (Form) super.clone();
        form.container = (WLayout) container.clone();
        form.tableDataMap = new LinkedHashMap<String, TableData>(tableDataMap);
        form.attrMarks = new LinkedHashMap<String, IOFileAttrMark>(attrMarks);
        Parameter[] ps = new Parameter[parameters.length];
        for (int i = 0; i < ps.length; i++) {
            // Each parameter is cloned, so changing a parameter of the copy leaves this form's
            // parameter as it is.
            ps[i] = (Parameter) parameters[i].clone();
        }
        form.parameters = ps;
        return form;
    }

    public String toString() {
        return "Form[" + container.getWidgetCount() + " widgets, " + tableDataMap.size() + " table data]";
    }
}
