package com.fr.base;

/**
 * The icons of the toolbar buttons. The name of an icon is the name the web page uses for it.
 */
public class IconManager {

    public static final Icon SUBMIT = new Icon("submit");
    public static final Icon SUBMITFORCILY = new Icon("submitforcibly");
    public static final Icon WRITEOFFLINE = new Icon("writeoffline");
    public static final Icon APPENDROW = new Icon("appendrow");
    public static final Icon DELETEROW = new Icon("deleterow");
    public static final Icon CUSTOMIZEEXCEL = new Icon("customizeexcel");

    private IconManager() {
    }

    /**
     * A named icon.
     */
    public static class Icon {

        /**
         * No equals is defined, so two icons with the same name are different objects for
         * comparison.
         */
        private final String name;

        public Icon(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public String toString() {
            return name;
        }
    }
}
