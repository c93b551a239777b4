/*
 * Finds the date of a given weekday in a given week of a month, where weeks run Sunday to Saturday
 * and week 1 is the week containing the month's first day. run converts the four arguments to ints
 * and passes them to weekdate, which does the calendar arithmetic and returns a Date.
 */
package com.fr.function;

import com.fr.base.Utils;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * fr的weekdate函数实现
 *
 */
public class WEEKDATE extends AbstractFunction{

    /**
     * 执行运算
     *
     * @param vals 参数
     * @return 计算的结果
     */
    
    public Object run(Object vals[]) {
    	// Fewer than four arguments give an error value; extra arguments are ignored.
    	if (vals.length<4)
    		return Primitive.ERROR_NAME;
        return weekdate(
        Utils.objectToNumber(vals[0], false).intValue(),
        Utils.objectToNumber(vals[1], false).intValue(),
        Utils.objectToNumber(vals[2], false).intValue(),
        Utils.objectToNumber(vals[3], false).intValue());
    }


	

	public static Date weekdate(int year, int month, int week, int day) {

		// The month argument is 1-based and is converted to the 0-based month Calendar expects.
		Calendar calendar = new GregorianCalendar(year, month - 1, 1);
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		if (dayOfWeek != Calendar.SUNDAY) {
			// Steps back to the Sunday on or before the 1st: 1 October 2009 is a Thursday (5), so
			// moving 1-5 = -4 days reaches 27 September.
			calendar.add(Calendar.DAY_OF_MONTH, 1-dayOfWeek);
		}
		if(day==-1)
		{
			// A day of -1 means Saturday, the week's last day: December 2009 starts from 29
			// November, and week 1 adds 6 days to give 5 December.
			calendar.add(Calendar.DAY_OF_MONTH, (week - 1) * 7 + 6);
		}
		else
		{
			// day counts from 1 for Sunday: starting from 27 September, week 2 day 1 adds 7 days
			// to give 4 October 2009.
			calendar.add(Calendar.DAY_OF_MONTH, (week - 1) * 7 + day - 1);
		}

		return calendar.getTime();
	}


    /**
     * 得到函数的类型
     *
     * @return 函数的类型，时间
     */
    public Function.Type getType() {
        return DATETIME;
    }

    /**
     * 得到函数描述
     *
     * @return 函数描述，中文
     */
    public String getCN() {
        return "weekdate(year,month,weekOfMonth,dayOfWeek): 返回指定年月的指定周的周几的具体日期。\n"
        	+"示例：\n"
			+"weekdate(2009,10,2,1)\n"
			+"返回的是2009年的10月的第二个周的第一天即星期天的日期，返回的是2009-10-04\n"
			+"最后一个参数dayOfWeek为-1时，表示这个周的最后一天\n"
			+"示例：\n"			
			+"weekdate(2009,12,1,-1)\n"
			+"返回的是2009年的12月的第一个周的最后一天即星期六的日期，返回的是2009-12-05\n";
    }

    /**
     * 得到函数描述
     *
     * @return 函数描述，英文
     */
    public String getEN() {
    	return "weekdate(year,month,weekOfMonth,dayOfWeek): Returns the specified monthly specified weeks of the date of a few.\n"
        	+"Example：\n"
			+"weekdate(2009,10,2,1)\n"
			+"Returns in October of 2009 the first day of the second week of the date on Sunday，return 2009-10-04\n"
			+"The last parameter dayOfWeek = -1，indicate the last day of the week\n"
			+"Example:\n"			
			+"weekdate(2009,12,1,-1)\n"
			+"Returns the December 2009 the first weeks of the date of the last day is Saturday.，return 2009-12-05\n";
    }

}
