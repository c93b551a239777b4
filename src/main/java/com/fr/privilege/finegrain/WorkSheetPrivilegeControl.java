package com.fr.privilege.finegrain;

/**
 * Visibility of an element case by role
 */
public class WorkSheetPrivilegeControl {
}
