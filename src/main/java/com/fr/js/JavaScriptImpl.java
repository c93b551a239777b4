package com.fr.js;

import com.fr.base.BaseFormula;
import com.fr.base.BaseXMLUtils;
import com.fr.base.Parameter;
import com.fr.cache.list.IntList;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.CodeUtils;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Plain JavaScript code with named parameters. Each parameter becomes a local variable of the
 * script, declared before the code runs.
 */
public class JavaScriptImpl implements JavaScript, Serializable {

    private String content;
    /**
     * Never null: setParameters turns null into an empty array, and clone builds a new array.
     */
    private Parameter[] parameters = new Parameter[0];

    public JavaScriptImpl() {
    }

    public JavaScriptImpl(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public Parameter[] getParameters() {
        return parameters;
    }

    public void setParameters(Parameter[] parameters) {
        this.parameters = parameters == null ? new Parameter[0] : parameters;
    }

    /**
     * The script for the client: each parameter declared as a variable, then the code.
     */
    public String createJS(Repository repo) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parameters.length; i++) {
            // A parameter without a name cannot become a var and is skipped here, though
            // createJSONObject still lists it.
            if (parameters[i] == null || parameters[i].getName() == null) {
                continue;
            }
            // Example: parameter a with value 5 and content alert(a) give "var a = 5;alert(a)".
            sb.append("var ").append(parameters[i].getName()).append(" = ")
                    .append(toJSValue(resolveValue(parameters[i].getValue(), repo))).append(";");
        }
        if (content != null) {
            sb.append(content);
        }
        return sb.toString();
    }

    /**
     * {"type":"javascript","content":...,"parameters":[{"name":..,"value":..}]}
     */
    public JSONObject createJSONObject(Repository repo) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("type", "javascript");
        // Content is always sent; null content goes out as the empty text.
        jo.put("content", content == null ? "" : content);
        JSONArray ja = new JSONArray();
        for (int i = 0; i < parameters.length; i++) {
            if (parameters[i] == null) {
                continue;
            }
            JSONObject p = new JSONObject();
            p.put("name", parameters[i].getName());
            Object value = resolveValue(parameters[i].getValue(), repo);
            // An IntList is turned into a JSONArray of its ints; otherwise it would print as a
            // quoted text.
            if (value instanceof IntList) {
                JSONArray list = new JSONArray();
                for (int j = 0; j < ((IntList) value).size(); j++) {
                    list.put(((IntList) value).get(j));
                }
                value = list;
            }
            // A null value removes the key, so that entry then carries only its name.
            p.put("value", value);
            ja.put(p);
        }
        jo.put("parameters", ja);
        return jo;
    }

    /**
     * A formula gives its computed result, or is evaluated with the repository calculator when it
     * has none yet.
     */
    private static Object resolveValue(Object value, Repository repo) {
        if (!(value instanceof BaseFormula)) {
            return value;
        }
        BaseFormula formula = (BaseFormula) value;
        // A stored result is used as is; evaluation happens only when there is none and a
        // calculator is at hand.
        Object result = formula.getResult();
        if (result == null && repo != null) {
            Calculator c = repo.getCalculator();
            if (c != null) {
                try {
                    result = formula.evalValue(c);
                } catch (Exception e) {
                    result = null;
                }
            }
        }
        return result;
    }

    private static String toJSValue(Object value) {
        if (value == null) {
            return "null";
        }
        // Numbers and booleans go bare, other texts are escaped and double-quoted, and an IntList
        // 1,2,3 gives [1,2,3].
        if (value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        if (value instanceof IntList) {
            IntList list = (IntList) value;
            StringBuilder sb = new StringBuilder("[");
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) {
                    sb.append(",");
                }
                sb.append(list.get(i));
            }
            return sb.append("]").toString();
        }
        return "\"" + CodeUtils.javascriptEncode(value.toString()) + "\"";
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Parameters".equals(tagName)) {
                setParameters(BaseXMLUtils.readParameters(reader));
            } else if ("Content".equals(tagName)) {
                String text = reader.getElementValue();
                // A Content element without text keeps the earlier content.
                if (text != null) {
                    this.content = text;
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // No Parameters element when empty; reading then keeps the empty default.
        if (parameters.length > 0) {
            StableXMLUtils.writeParameters(writer, parameters);
        }
        if (content != null) {
            writer.startTAG("Content").textNode(content).end();
        }
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof JavaScriptImpl)) {
            return false;
        }
        JavaScriptImpl other = (JavaScriptImpl) obj;
        return ComparatorUtils.equals(content, other.content) && Arrays.equals(parameters, other.parameters);
    }

    /**
     * Hashes content only, which fits equals since equal scripts have equal content.
     */
    public int hashCode() {
        return content == null ? 0 : content.hashCode();
    }

    /**
     * Parameters are cloned too, so a value set on the copy does not reach this script.
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone shares the parameters array, so a new one is filled below.
        JavaScriptImpl js = (JavaScriptImpl) super.clone();
        Parameter[] ps = new Parameter[parameters.length];
        for (int i = 0; i < ps.length; i++) {
            ps[i] = parameters[i] == null ? null : (Parameter) parameters[i].clone();
        }
        js.parameters = ps;
        return js;
    }
}
