package com.fr.base;

/**
 * A style that has a name (a predefined style of the server configuration): the properties of a
 * style plus the name. Deriving keeps the name.
 */
public class NameStyle extends Style {

    private static final NameStyle EMPTY = new NameStyle("", Style.DEFAULT_STYLE);

    private final String name;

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

    /**
     * @param name  the name
     * @param style the style whose properties the named style has
     * @return the named style
     */
    public static NameStyle getInstance(String name, Style style) {
        return new NameStyle(name == null ? "" : name, style == null ? Style.DEFAULT_STYLE : style);
    }

    public String getName() {
        return name;
    }

    public boolean equals(Object o) {
        return super.equals(o) && name.equals(((NameStyle) o).name);
    }

    public int hashCode() {
        return super.hashCode() * 31 + name.hashCode();
    }
}
