package com.fr.general.web;

/**
 * The names of the built-in request parameters: they steer the server and are no parameters of
 * the template.
 */
public class ParameterConsts {

    /**
     * These names steer the server rather than the template.
     */
    public static final String OP = "op";
    public static final String CMD = "cmd";
    public static final String REPORTLET = "reportlet";
    public static final String FORMLET = "formlet";
    public static final String SESSION_ID = "sessionID";
    public static final String FORMAT = "format";
    public static final String __CUTPAGE__ = "__cutpage__";
    public static final String __PI__ = "__pi__";
    public static final String __BYPAGESIZE__ = "__bypagesize__";
    public static final String __PARAMETERS__ = "__parameters__";
    public static final String __REPORTLET__ = "__reportlet__";
    public static final String __SHOWTOOLBAR__ = "__showtoolbar__";
    public static final String __FILENAME__ = "__filename__";
    public static final String __EMBED__ = "__embed__";
    public static final String __FR_LOCALE__ = "__fr_locale__";
    public static final String __DEVICE__ = "__device__";
    public static final String __SINGLESHEET__ = "__singlesheet__";
    public static final String __ISDEBUG__ = "__isdebug__";
    public static final String __CACHE__ = "__cache__";
    /**
     * A new name here needs an entry in ALL as well, or it is missing from that list.
     */
    public static final String __V__ = "__v__";

    /**
     * All of them.
     */
    public static final String[] ALL = {
            OP, CMD, REPORTLET, FORMLET, SESSION_ID, FORMAT, __CUTPAGE__, __PI__, __BYPAGESIZE__,
            __PARAMETERS__, __REPORTLET__, __SHOWTOOLBAR__, __FILENAME__, __EMBED__, __FR_LOCALE__,
            __DEVICE__, __SINGLESHEET__, __ISDEBUG__, __CACHE__, __V__
    };

    private ParameterConsts() {
    }
}
