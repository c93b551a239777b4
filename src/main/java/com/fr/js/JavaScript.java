package com.fr.js;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ParameterProvider;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLable;

/**
 * A script attached to a widget event or a hyperlink.
 */
public interface JavaScript extends XMLable {

    /**
     * Tag under which a script is written and by which readers find it.
     */
    String XML_TAG = "JavaScript";

    /**
     * Parameters the script reads by name.
     */
    ParameterProvider[] getParameters();

    /**
     * The configuration the web client gets for this script.
     */
    JSONObject createJSONObject(Repository repo) throws JSONException;

    /**
     * The script as a JavaScript function body, with its parameters declared first.
     */
    String createJS(Repository repo);

    /**
     * Redeclared public so a script can be copied through this interface.
     */
    Object clone() throws CloneNotSupportedException;
}
