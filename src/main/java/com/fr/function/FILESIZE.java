/*
 * Returns the size of an uploaded file value in kilobytes (bytes divided by 1024), rounded to at
 * most three decimals. An FArray gives an FArray of sizes, one per element, and each element must
 * be an Attachment. A single Attachment or FRFile gives one Double.
 */
package com.fr.function;

import com.fr.cache.Attachment;
import com.fr.general.FArray;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.xml.FRFile;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 获取文件的大小，单位为Kb.
 *
 */
public class FILESIZE extends AbstractFunction {
    
    /**
     * Divisor that turns a byte count into kilobytes.
     */
    private double kb = 1024.0;
    
	public FILESIZE() {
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
        // US symbols keep the decimal separator a dot, so new Double can parse the formatted text
        // back. The pattern rounds to three decimals: 100 bytes is 100 / 1024 = 0.09765625,
        // formatted as ".098" and returned as 0.098.
        DecimalFormat df = new DecimalFormat(".###", new DecimalFormatSymbols(Locale.US));
        if (fa instanceof FArray) {
        	fa = ((FArray)fa).asObjects();
	        if (fa instanceof Object[]) {
	            Double[] sizes = new Double[((Object[])fa).length];
	            double size;
	            for (int i = 0; i < sizes.length; i++) {
	            	// Any element that is not an Attachment makes the whole call return ERROR_NAME
	            	// instead of a partial array.
	            	if (!(((Object[])fa)[i] instanceof Attachment)) {
	                    return Primitive.ERROR_NAME;
	            	}
	            	size = new Double(((Attachment)((Object[])fa)[i]).getBytes().length) / kb;
	            	sizes[i] = new Double(df.format(size));
	            }
	            return new FArray(sizes);
	        }
	        return Primitive.ERROR_NAME;
        }

        // A single value that is neither an Attachment nor an FRFile keeps size 0, so it yields a
        // zero size rather than an error.
        double size = 0;
        if (fa instanceof Attachment) {
        	size = new Double(((Attachment)fa).getBytes().length) / kb;
        } else if (fa instanceof FRFile){
    		size = new Double(((FRFile)fa).getBytes().length) / kb;
        }
    	return new Double(df.format(size));
    }
    
	public String getCN() {
		return "filesize(file)获取文件的大小，单位为Kb。\n当file为单文件时，返回文件大小，当file为多文件时，返回文件大小的数组。\n如果file不为文件类型，则返回错误信息。\n示例：\n假设文件控件在B2单元格，而B2单元格依次上传了两个大小分别为100字节和10240字节的文件，则filename(B2)返回值为[0.098, 10.0]。";
	}

	public String getEN() {
		return "filesize(file)Get the size of the file，the unit is Kb.\nWhen the file as a single file, return the file size string, when the file are Multiple files, return the files size string array.\nIf the file is not to the file type, then  return the error information.\nExample:\nSuppose file controls on cell B2，and B2 cell upload the two size of 100 bytes and 100 bytes of the file in turn，filename(B2) return [0.098, 10.0]. ";
	}

}
