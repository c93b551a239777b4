package com.fr.privilege.finegrain;

/**
 * Visibility of a row or column by role
 */
public class ColumnRowPrivilegeControl {
}
