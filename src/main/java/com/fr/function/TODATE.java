/*
 * Converts formula arguments into a java.util.Date, with arguments2Date choosing the path by
 * argument count. No arguments give the current time. One argument converts a Date, a Calendar, a
 * Number of epoch milliseconds, or another value. Two arguments parse text with a pattern, and
 * three parse text with a pattern in a given language. Parse failures, and four or more arguments,
 * fall back to the current time rather than an error.
 */
package com.fr.function;

import com.fr.base.Utils;
import com.fr.general.DateUtils;
import com.fr.log.FRLoggerFactory;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TODATE extends AbstractFunction {
	/**
	 * Holds one SimpleDateFormat per thread, which the two-argument path reuses. SimpleDateFormat
	 * keeps mutable state, so sharing one instance across threads would let one thread's
	 * applyPattern or parse disturb another's.
	 */
	public static ThreadLocal<SimpleDateFormat> threadLocal = new ThreadLocal<SimpleDateFormat>();

	public TODATE() {
	}

	public static final Date arguments2Date(Object args[]) {
		if (args.length < 1)
			return new Date();
		if (args.length == 1) {
			Object v = args[0];
			if (v instanceof Date)
				return (Date) v;
			if (v instanceof Calendar)
				return ((Calendar) v).getTime();
			// A Number is read as milliseconds since 1970-01-01T00:00:00Z. longValue drops any
			// fraction, so 1.9 becomes 1 ms.
			if (v instanceof Number) {
				long millis = ((Number) v).longValue();
				return new Date(millis);
			} else {
				// Strings and any other values go to DateUtils.object2Date, which decides what
				// happens to input it cannot read.
				return DateUtils.object2Date(v, false);
			}
		}
		if (args.length == 2) {
			Object dataStr = args[0];
			Object pattern = args[1];
			try {
				if (threadLocal.get() == null) {
					threadLocal.set(new SimpleDateFormat());
				}
				SimpleDateFormat sdf = threadLocal.get();
				// applyPattern replaces whatever pattern this thread's formatter held from an
				// earlier call, so it must run before each parse. Both the pattern and the text
				// are trimmed, so " yyyyMMdd " parses "20110830" as 30 August 2011.
				sdf.applyPattern(Utils.objectToString(pattern).trim());
				return sdf.parse(Utils.objectToString(dataStr).trim());
			} catch (ParseException exception) {
				// The failure is only logged. Control falls through to the final return, so
				// unparsable text yields the current time.
				FRLoggerFactory.getLogger().error(exception.getMessage(), exception);
			}
		} else if (args.length == 3) {
			Object dataStr = args[0];
			Object pattern = args[1];
			Object language = args[2];
			// The third argument is used as a language code, such as "zh" or "en". It decides how
			// weekday and month names in the text are read.
			Locale loc = new Locale(language.toString());
			try {
				// A new formatter is created here because its locale is fixed at construction and
				// can differ from call to call.
				SimpleDateFormat sdf = new SimpleDateFormat(Utils.objectToString(pattern).trim(), loc);
				return sdf.parse(Utils.objectToString(dataStr).trim());
			} catch (ParseException exception) {
				FRLoggerFactory.getLogger().error(exception.getMessage(), exception);
			}
		}
		// Reached after a parse failure or when there are four or more arguments.
		return new Date();
	}

	public Object run(Object args[]) {
		return arguments2Date(args);
	}

	public Function.Type getType() {
        return DATETIME;
    }

    public String getCN() {
        //chinese version
        StringBuilder cnIns = new StringBuilder();
        cnIns.append("TODATE()函数可以将各种日期形式的参数转换为日期类型。\n");
        cnIns.append("它有三种参数的形式：\n");
        cnIns.append("1 参数是一个日期型的参数，那么直接将这个参数返回。\n");
        cnIns.append("示例：\nTODATE(DATE(2007,12,12))返回2007年12月12日组成的日期。\n");
        cnIns.append("2 参数是以从1970年1月1日0时0分0秒开始的毫秒数，返回对应的时间。\n");
        cnIns.append("示例：\nTODATE(1023542354746)返回2002年6月8日。\n");
        cnIns.append("3 参数是日期格式的文本，那么返回这个文本对应的日期。\n");
        cnIns.append("示例：\nTODATE(\"2007/10/15\")返回2007年10月5日组成的日期。\n");
        cnIns.append("TODATE(\"2007-6-8\")返回2007年6月8日组成的日期。\n");
        cnIns.append("4 有两个参数，第一个参数是一个日期格式的文本，第二个参数是用来解析日期的格式。\n");
        cnIns.append("示例：\nTODATE(\"1/15/07\",\"mm/dd/yy\")返回07年1月15日组成的日期。\n");
        cnIns.append("特别的，\"yyyyMMdd\"是用来解析形如“20081230”之类的日期格式的。比如");
        cnIns.append("TODATE(\"20110830\",\"yyyyMMdd\")返回11年08月30日组成的日期\n");
        cnIns.append("5 有三个参数，第一个参数是一个日期格式的文本，第二个参数是用来解析日期的格式，");
        cnIns.append("第三个参数为解析日期的语言，如：zh（中文），en（英文）。\n");
        cnIns.append("示例：\nTODATE(\"星期三 1/15/07\",\"EEE mm/dd/yy\", \"zh\")");
        cnIns.append("返回07年1月15日组成的日期，使用“zh（中文）”才能够正常解析“星期三”这个字符串。");
        return cnIns.toString();
    }

    public String getEN() {
        //english version
        StringBuilder enIns = new StringBuilder();
        enIns.append("TODATE() Function returns parameter(s) to a Date type object.\n");
        enIns.append("The four parameter signatures are defined below:\n");
        enIns.append("1. Parameter is a Date type, then function returns the parameter.\n");
        enIns.append("   Example: TODATE(DATE(2007,12,12)) returns Date object of 12/12/2007\n");
        enIns.append("2. Parameter is a number of milliseconds since 00:00:00 01/01/1970, then function returns the calculated Date object.\n");
        enIns.append("   Example: TODATE(1023542354746) returns 06/08/2002\n");
        enIns.append("3. Parameter is a date format string，");
        enIns.append(" then function returns the converted Date object.\n");
        enIns.append("   Example: TODATE(\"2007/10/15\") returns Date object of 10/15/2007\n");
        enIns.append("4. Parameter 1 is a date format string, and parameter 2 is the date format sting, then function uses the format to convert the date string and returns the correct Date object.\n");
        enIns.append("   Example: TODATE(\"1/15/07\",\"mm/dd/yy\") returns Date of 01/15/2007\n");
        return enIns.toString();
    }
}
