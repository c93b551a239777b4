/*
 * Column size constants shared by the StashData and WriteStashData table mappings; ID_LEN sizes
 * BIGINT columns and DATA_LEN, 10240, sizes the LONGVARCHAR data columns.
 */
package com.fr.web.core.process.reportprocess;

public class WriteBaseConstant {
	public static final String ID = "id";
	/**
	 * Column lengths
	 */
	public static final int TINY_LEN = 1;
	public static final int SMALL_LEN = 2;
	public static final int INT_LEN = 4;
	public static final int ID_LEN = 8;
	
	public static final int NAME_LEN = 1024;
	public static final int SUB_LEN = 255;
	public static final int DESCRIBE_LEN = 2048;
	public static final int DATA_LEN = 1024 * 10;
	public static final int DATE_LEN = 10;
}
