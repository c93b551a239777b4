/*
 * Returns the file extension of an uploaded file value by running FILENAME on the same arguments
 * and keeping the text after the last dot of each name. A single name gives a string, and an
 * FArray of names gives an FArray of extensions. Any other FILENAME result, including its error
 * values, becomes ERROR_NAME.
 */
package com.fr.function;

import com.fr.general.FArray;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;

/**
 * 获取文件的类型.
 *
 */
public class FILETYPE extends AbstractFunction {
    
	public FILETYPE() {
	}

    /**
     * Invoke the function with parameters
     *
     * @param args The parameter array
     * @return The result.
     */
    public Object run(Object[] args) {
    	if (args.length < 1) {
            return Primitive.ERROR_VALUE;
        }
        Object file = args[0];
        if (Primitive.NULL == file || file == null) {
        	return Primitive.NULL;
        }
        FILENAME filename = new FILENAME();
        file = filename.run(args);
        if (file instanceof String) {
        	String fileName = (String)file;
        	// With no dot, lastIndexOf gives -1 and the substring starts at 0, so "README" returns
        	// "README" while "A.doc" returns "doc".
        	return fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        } else if (file instanceof FArray) {
        	FArray from = (FArray)file;
        	String[] fa = new String[from.length()];
        	for (int i = 0; i < from.length(); i ++) {
        		if (from.elementAt(i) instanceof String) {
	        		String fileName = (String)from.elementAt(i);
	        		fa[i] = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        		} else {
        			// Elements that are not strings map to an empty extension, which keeps the
        			// output the same length as the input.
        			fa[i] = "";
        		}
        	}
        	return new FArray(fa);
        }
        return Primitive.ERROR_NAME;
    }
    
	public String getCN() {
		return "filetype(file)获取文件的类型。\n当file为单文件时，返回文件类型字符串，当file为多文件时，返回文件类型的字符串数组。\n如果file不为文件类型，则返回错误信息。\n示例：\n假设文件控件在B2单元格，而B2单元格依次上传了三个不同类型文件{A.doc, C.xls ,B.txt }，则filetype(B2)返回值为[“doc”, “xls”, “txt”]。";
	}

	public String getEN() {
		return "filetype(file)Get the type of file.\nWhen the file as a single file, return the file type string, when the file are Multiple files, return the files type string array.\nIf the file is not to the file type, then  return the error information.\nExample：\nSuppose file controls on cell B2，and the B2 cell in turn to upload the three different types of documents{A.doc, C.xls ,B.txt }，filetype(B2) return ['doc', 'xls', 'txt']。";
	}

}
