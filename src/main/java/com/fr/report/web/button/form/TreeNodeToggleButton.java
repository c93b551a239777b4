/*
 * Defines the form button that toggles a tree node open or closed, typed "treenode" for the
 * client. The constructor builds a built-in "afterinit" listener whose single script parameter
 * carries the child index list, which getRelativeIndexList and setRelativeIndexList read and
 * replace. getListener and getListenerSize put that listener ahead of the inherited ones, while
 * createListeners appends it after them. The expanded flag reaches the JSON config and the XML
 * only when it is true.
 */
package com.fr.report.web.button.form;

import com.fr.base.BaseFormula;
import com.fr.base.Parameter;
import com.fr.cache.list.IntList;
import com.fr.form.event.Listener;
import com.fr.form.ui.Button;
import com.fr.js.JavaScriptImpl;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ParameterProvider;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 树节点展开收起的按钮
 */
public class TreeNodeToggleButton extends Button {

    //是否默认展开，默认是不要展开的
    private boolean initExpanded = false;
    private Listener default_listener;

    //初始化下层index数组
    private static final String SON_RANGE_INDEXLIST = "$$son_range_indexlist_container";

    public TreeNodeToggleButton() {
        // The script copies the bound parameter into this.options.sonarray before it calls
        // _node_init, so the array is in place when that call runs.
        JavaScriptImpl js = new JavaScriptImpl("this.options.sonarray = " + SON_RANGE_INDEXLIST + ";this._node_init();");
        // The parameter is named after the script variable, and its value starts as the formula
        // =$$son_range_indexlist rather than a fixed list.
        js.setParameters(new Parameter[]{new Parameter(SON_RANGE_INDEXLIST, BaseFormula.createFormulaBuilder().build("=$$son_range_indexlist"))});
        default_listener = new DefaultListener("afterinit", js);
    }

    /**
     * 树节点配合树单元格展开收起
     * @return 树节点展开或折叠
     */
    public boolean isInitExpanded(){
        return this.initExpanded;
    }

    /**
     * 设置节点展开或折叠
     * @param isInitExpanded true代表节点展开，false相反
     */
    public void setInitExpanded(boolean isInitExpanded) {
        this.initExpanded = isInitExpanded;
    }

    /**
     * 获得它的type
     * @return 类型
     */
    @Override
    public String getXType() {
        return "treenode";
    }

    @Override
    public boolean supportMobile() {
        return false;
    }

    /**
     * Reads the first parameter and evaluates it if it is a formula; returns null when there are
     * no parameters or the value is not an IntList.
     */
    public IntList getRelativeIndexList() {
        ParameterProvider[] parameters = default_listener.getAction().getParameters();
        if (parameters.length > 0) {
            Object parObject = parameters[0].getValue();
            if (parObject instanceof BaseFormula) {
                parObject = ((BaseFormula) parObject).getResult();
            }
            if (parObject instanceof IntList)
                return (IntList) parObject;
        }
        return null;
    }

    /**
     * Writes only when the current value, or a formula's result, is already an IntList, and
     * otherwise does nothing. After a write the parameter holds the list itself in place of the
     * formula.
     */
    public void setRelativeIndexList(IntList indexList) {
        ParameterProvider[] parameters = default_listener.getAction().getParameters();
        if (parameters.length > 0) {
            Object parObject = parameters[0].getValue();
            if (parObject instanceof BaseFormula) {
                parObject = ((BaseFormula) parObject).getResult();
            }
            if (parObject instanceof IntList) {
                parameters[0].setValue(indexList);
            }
        }
    }

    /**
     * 获取某个监听
     *
     * @param i 第i个监听
     * @return 第i个监听
     */
    public Listener getListener(int i) {
        // Index 0 is the built-in listener, and higher indexes shift down by one: getListener(2)
        // returns super.getListener(1).
        if (i == 0) {
            return default_listener;
        } else {
            return super.getListener(i - 1);
        }
    }

    /**
     * 获取监听的个数
     * @return 监听的个数
     */
    @Override
    public int getListenerSize() {
        return super.getListenerSize() + 1;
    }

    /**
     * @see com.fr.form.ui.Button#createListeners(com.fr.stable.web.Repository)
     */
    public Listener[] createListeners(Repository repository) {
        // Here the built-in listener comes last, whereas getListener places it at index 0.
        return (Listener[]) (Listener[]) ArrayUtils.addAll(super.createListeners(repository), new Listener[]{default_listener});
    }

    /**
     * 创建Config
     * @param repository 环境repository
     * @return JSONObject config
     * @throws JSONException
     */
    public JSONObject createJSONConfig(Repository repository, Calculator calculator, NodeVisitor visitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, calculator, visitor);
        if (initExpanded) {
            jo.put("expand", isInitExpanded());
        }
        return jo;
    }

    /**
     * 读取XML
     * @param reader xmlable读
     */
    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Only an InitExpanded child with text changes the flag. Boolean.valueOf gives true only
        // for the text true in any letter case, so any other text means false.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            String tagValue = null;
            if (tagName.equals("InitExpanded")) {
                tagValue = reader.getElementValue();
                if (tagValue != null) {
                    setInitExpanded(Boolean.valueOf(tagValue));
                }
            }
        }
    }

    /**
     * 输出XML
     * @param writer xml写流
     */
    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // The tag is written only when the flag is true. readXML keeps the default false when the
        // tag is absent, so the value survives the round trip.
        if (isInitExpanded()) {
            writer.startTAG("InitExpanded").textNode(String.valueOf(isInitExpanded())).end();
        }
    }

    public boolean equals(Object obj) {
        if(obj == null|| !(obj instanceof TreeNodeToggleButton)){
            return false;
        }
        TreeNodeToggleButton tnt = (TreeNodeToggleButton)obj;
        return super.equals(obj) && this.initExpanded == tnt.initExpanded;
    }

    public Object clone() throws CloneNotSupportedException{
        TreeNodeToggleButton tnt = (TreeNodeToggleButton)super.clone();
        // super.clone copies only the listener reference, so the copy is given a clone of the
        // listener instead.
        tnt.default_listener = (Listener)this.default_listener.clone();
        return tnt;
    }
}
