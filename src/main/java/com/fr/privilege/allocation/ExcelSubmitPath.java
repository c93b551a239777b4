package com.fr.privilege.allocation;

/**
 * An excel import task a role may submit; the path starts with "/"
 */
public class ExcelSubmitPath {

    private final String path;

    public ExcelSubmitPath(String path) {
        // Stored as given; the leading "/" is not checked.
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
