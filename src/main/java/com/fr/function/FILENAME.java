/*
 * Returns the file name of an uploaded file value. A single Attachment or FRFile gives its name as
 * a string, and an FArray gives an FArray of names in the same order. Any other input, or any
 * array element that is not an Attachment, gives ERROR_NAME. A missing argument gives ERROR_VALUE,
 * and a null or Primitive.NULL argument gives NULL.
 */
package com.fr.function;

import com.fr.cache.Attachment;
import com.fr.general.FArray;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.xml.FRFile;

/**
 * 获取文件的文件名.
 *
 */
public class FILENAME extends AbstractFunction {
    
	public FILENAME() {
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
        Object fa = args[0];
        if (Primitive.NULL == fa || fa == null) {
        	return Primitive.NULL;
        }
        
        if (fa instanceof Attachment) {
        	return ((Attachment)fa).getFilename();
        } else if(fa instanceof FRFile){
    		return ((FRFile)fa).getFileName();
        } else if (fa instanceof FArray) {
        	// Unwraps the array to its elements so the Object[] branch below handles it; FRFile
        	// elements are not accepted in that branch.
        	fa = ((FArray)fa).asObjects();
        }
        if (fa instanceof Object[]) {
        	String[] names = new String[((Object[])fa).length];
            for (int i = 0; i < names.length; i++) {
            	// One bad element aborts the whole call, so no partial array is returned.
            	if (!(((Object[])fa)[i] instanceof Attachment)) {
                    return Primitive.ERROR_NAME;
            	}
            	names[i] = ((Attachment)((Object[])fa)[i]).getFilename();
            }
            return new FArray(names);
        }
        return Primitive.ERROR_NAME;
    }

	public String getCN() {
		return "filename(file)获取文件的文件名。\n当file为单文件时，返回文件名字符串，当file为多文件时，返回文件名的字符串数组。\n如果file不为文件类型，则返回错误信息。\n示例：\n假设文件控件在B2单元格，而B2单元格依次上传了三个不同类型文件{A.doc, C.xls ,B.cpt }，则filename(B2)返回值为[“A.doc”, “C.xls”, “B.cpt”]。";
	}

	public String getEN() {
		return "filename(file)Get the file name of file. \nWhen the file as a single file, return the file name string, when the file are Multiple files, return the files name string array.\nIf the file is not to the file type, then  return the error information.\nExample:\nSuppose file controls on cell B2，and the B2 cell in turn to upload the three different types of documents{A.doc, C.xls ,B.cpt }，filename(B2) return ['A.doc', 'C.xls', 'B.cpt']. ";
	}

}
