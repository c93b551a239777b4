package com.fr.report.enhancement.engine.write.wrapper.util;

/**
 * The four blocks a write sheet is cut into by its frozen column and row: the frozen corner, the
 * frozen rows (north), the frozen columns (west) and the scrolling rest (center). Without freezing
 * the whole sheet is the center.
 */
public enum BlockType {
    CORNER("corner"),
    NORTH("north"),
    WEST("west"),
    CENTER("center");

    /**
     * The lower-case name the client uses, apart from the constant name. fromString and toString
     * both rest on it.
     */
    private final String name;

    BlockType(String name) {
        this.name = name;
    }

    /**
     * The block of the name the client sends ("corner", "north", "west" or "center", case
     * ignored); null for any other name.
     */
    public static BlockType fromString(String name) {
        if (name == null) {
            return null;
        }
        for (BlockType type : values()) {
            // The given name is trimmed and case is ignored, so " North " gives NORTH.
            if (type.name.equalsIgnoreCase(name.trim())) {
                return type;
            }
        }
        return null;
    }

    /**
     * The name the client knows the block by.
     */
    @Override
    public String toString() {
        return name;
    }
}
