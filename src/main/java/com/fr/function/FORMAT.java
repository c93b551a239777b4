/*
 * Formats a value with a pattern: numbers go through DecimalFormat and dates through
 * SimpleDateFormat. Values of other types are first converted from their string form, trying a
 * number and then a date. They are returned unchanged when neither conversion yields a Number or a
 * Date.
 */
package com.fr.function;

import com.fr.base.Utils;
import com.fr.general.DateUtils;
import com.fr.log.FRLoggerFactory;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 字符串格式转换.
 *
 */
public class FORMAT extends AbstractFunction {
    /**
     * run
     *
     * @param su Parameter
     * @return The result.
     */
    public Object run(Object[] su) {
        if (su.length < 2) {
            return Primitive.ERROR_NAME;
        }
        Object value = su[0];
        if (value == null) {
        	FRLoggerFactory.getLogger().error("警告，FORMAT函数的操作数为空！");
            return Primitive.NULL;
        }

        // The pattern is trimmed, and a pattern the chosen formatter cannot read makes its
        // constructor throw IllegalArgumentException.
        String format = su[1].toString().trim();

        if (!(value instanceof Number)
                && !(value instanceof Date)) {
            String str = value.toString();
            // A parsed result that is not an Integer stays a number and is formatted with
            // DecimalFormat below.
            value = Utils.string2Number(str);
            if (value == null) {
                value = DateUtils.string2Date(str, true);
            } else if (value instanceof Integer) {
                try {
                    // Integer strings are handed to DateUtils.IntegerForm2Date. If that throws
                    // ParseException, value keeps the parsed Integer and is formatted as a number
                    // below.
                    value = DateUtils.IntegerForm2Date(str);
                } catch (ParseException e) {
                    FRLoggerFactory.getLogger().error(str + " can't be parsed to Date");
                }
            }
        }


        if (value instanceof Number) {
            DecimalFormat df = new DecimalFormat(format);
            return df.format(value);
        } else if (value instanceof Date) {
            // Without a third argument, the JVM default locale supplies month and day names. A
            // third argument is used as a language code through new Locale, so "en" gives English
            // names.
            Locale locale = Locale.getDefault();
            if (su.length > 2) {
                Object lc = su[2];
                locale = new Locale(lc.toString());
            }
            SimpleDateFormat dfm = new SimpleDateFormat(format, locale);
            return dfm.format(value);
        }

        // Reached only when conversion produced neither a Number nor a Date.
        return value;
    }
    
    /**
     * 获取函数类型
     * @return 函数类型
     */
    public Type getType(){
    	return TEXT;
    }
    
    public String getCN() {
		return "FORMAT(object,format) : 返回object的format格式。\nobject 需要被格式化对象，可以是String，数字，Object(常用的有Date, Time)。\nformat 格式化的样式。\n示例\nFORMAT(1234.5, \"#,##0.00\") => 1234.50\nFORMAT(1234.5, \"#,##0\") => 1234\nFORMAT(1234.5, \"￥#,##0.00\") => ￥1234.50\nFORMAT(1.5, \"0%\") => 150%\nFORMAT(1.5, \"0.000%\") => 150.000%\nFORMAT(6789, \"##0.0E0\") => 6.789E3\nFORMAT(6789, \"0.00E00\") => 6.79E03\nFORMAT(date(2007,1,1), \"EEEEE, MMMMM dd, yyyy\") => 星期一，一月 01，2007\nFORMAT(date(2007,1,13), \"MM/dd/yyyy\") => 01/13/2007\nFORMAT(date(2007,1,13), \"M-d-yy\") => 1-13-07\nFORMAT(time(16,23,56), \"h:mm:ss a\") => 4:23:56 下午";
	}

	public String getEN() {
		return "FORMAT(object,format) : Return a formatted string of \"object\" according to \"format\".\nobject: The object to format, it could be the type of String, Number or Object.(Date and Time are usually used.)\nformat: The pattern of the format. \nExample\nFORMAT(1234.5, \"0.00\") => 1234.50\nFORMAT(1234.5, \"#,##0\") => 1234\nFORMAT(1.5, \"0%\") => 150%\nFORMAT(1.5, \"0.000%\") => 150.000%\nFORMAT(6789, \"##0.0E0\") => 6.789E3\nFORMAT(6789, \"0.00E00\") => 6.79E03\nFORMAT(date(2007,1,13), \"MM/dd/yyyy\") => 01/13/2007\nFORMAT(date(2007,1,13), \"M-d-yy\") => 1-13-07\nFORMAT(time(1,23,56), \"HH:mm:ss\") => 01:23:56";
	}
}
