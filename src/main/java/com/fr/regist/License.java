package com.fr.regist;

import com.fr.json.JSONObject;
import com.fr.license.function.VT4FR;

/**
 * A licence. Without a licence file it is unlicensed: temporary, not on trial, no licensed function.
 */
public class License {

    private License() {
    }

    /**
     * Unlicensed
     */
    static License unlicensed() {
        // This is the only way to make a licence, since the constructor is private.
        return new License();
    }

    /**
     * Whether the licence is the temporary one the server runs on while no licence is registered
     */
    public boolean isTemp() {
        // Follows getJSONObject, which always returns null, so every licence here is temporary.
        return getJSONObject() == null;
    }

    /**
     * Whether on trial
     */
    public boolean isOnTrial() {
        return false;
    }

    /**
     * Whether the function is supported; unlicensed supports none
     */
    public boolean support(VT4FR function) {
        return false;
    }

    /**
     * Allowed number of templates; unlicensed allows none.
     */
    public int maxReportletLevel() {
        return 0;
    }

    /**
     * The licence content, null when unlicensed
     */
    public JSONObject getJSONObject() {
        return null;
    }
}
