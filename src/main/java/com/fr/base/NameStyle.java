package com.fr.base;

/**
 * A style that has a name (a predefined style of the server configuration): the properties of a
 * style plus the name. Deriving keeps the name.
 */
public class NameStyle extends Style {

    private static final NameStyle EMPTY = new NameStyle("", Style.DEFAULT_STYLE);

    private final String name;

    /**
     * Object.clone in Style.copy keeps this class and its name, which is why derived styles keep
     * the name.
     */
    private NameStyle(String name, Style style) {
        super(style);
        this.name = name;
    }

    /**
     * @return the nameless default style
     */
    public static NameStyle getInstance() {
        return EMPTY;
    }

    public boolean equals(Object o) {
        // Style.equals first requires the same class, so the cast only meets a NameStyle.
        return super.equals(o) && name.equals(((NameStyle) o).name);
    }

    public int hashCode() {
        return super.hashCode() * 31 + name.hashCode();
    }
}
