package com.fr.form.ui;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.web.core.SessionIDInfor;

import javax.servlet.http.HttpServletRequest;

/**
 * A tree of the dictionary entries. An entry whose value holds the separator is placed under the
 * entry named by the part before its last separator, so "A", "A/B" and "A/C" give A with two
 * children.
 */
public class TreeEditor extends DictionaryEditor {

    public static final String SEPARATOR = "/";

    public String getXType() {
        return "tree";
    }

    /**
     * All the nodes at once, as [{"id":..,"pId":..,"value":..,"text":..,"isParent":..}] ("pId" is
     * "" for a root node).
     */
    public JSONArray loadDirectTreeData(SessionIDInfor sessionIDInfor, Calculator calculator, HttpServletRequest req) throws Exception {
        JSONArray entries = createJSONData(sessionIDInfor, calculator, req);
        JSONArray nodes = new JSONArray();
        // All values are gathered first, so a child can find its parent whatever order the entries
        // come in.
        java.util.Set<String> ids = new java.util.HashSet<String>();
        for (int i = 0; i < entries.length(); i++) {
            Object v = ((JSONObject) entries.get(i)).get("value");
            ids.add(v == null ? "" : v.toString());
        }
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = (JSONObject) entries.get(i);
            String id = String.valueOf(entry.get("value"));
            int sep = id.lastIndexOf(SEPARATOR);
            // A separator at index 0 does not count, so "/A" is a root. "A/B/C" gives parent
            // "A/B".
            String parent = sep > 0 ? id.substring(0, sep) : "";
            boolean isParent = false;
            for (String other : ids) {
                // The separator is appended so that "AB" is not taken as a child of "A". Every id
                // is checked against all ids, so the cost grows with the square of the entry
                // count.
                if (other.startsWith(id + SEPARATOR)) {
                    isParent = true;
                    break;
                }
            }
            JSONObject node = new JSONObject();
            node.put("id", id);
            // A parent that is not itself an entry is replaced by "", so "A/B" with no "A" entry
            // becomes a root.
            node.put("pId", ids.contains(parent) ? parent : "");
            node.put("value", entry.get("value"));
            node.put("text", entry.get("text"));
            node.put("isParent", isParent);
            nodes.put(node);
        }
        return nodes;
    }
}
