/*
 * Returns the week number within the year for a date in any form TODATE.arguments2Date accepts.
 * run places the date in a GregorianCalendar whose weeks begin on Sunday and whose first week must
 * have all seven days in the new year. Week 1 therefore starts on the year's first Sunday, and
 * earlier days count in the previous year's last week.
 */
package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * WEEK(serial_num):返回一个表示一年中的第几周的数字。
 * Serial_num:表示输入的日期。
 * 备注:
 * FineReport将日期保存为系列数，一个系列数代表一个与之匹配的日期，以方便用户对日期进行数值式计算。
 * 在1900年日期系统中，FineReport电子表格将1900年1月1日保存为系列数2，将1900年1月2日保存为系列数3，
 * 将1900年1月3日保存为系列数4……依此类推。如在1900年日期系统，1998年1月1日存为系列数35796。
 * 例如:
 * WEEK("2010/1/1")等于52。
 * WEEK("2010/1/6")等于1。
 * WEEK(35796)等于1。
*/


public class WEEK extends AbstractFunction{

	

	
	

	 
	    /**
	     * 执行运算
	     *
	     * @param vals 参数
	     * @return 计算的结果
	     */
	    
	    public Object run(Object vals[]) {
	    	 Date result = TODATE.arguments2Date(vals);
	 	    GregorianCalendar cal =  new GregorianCalendar();
	         cal.setTime(result);
	         // Both week rules are set explicitly, so the result does not depend on the default
	         // locale's week settings.
	         cal.setFirstDayOfWeek(Calendar.SUNDAY);
	         cal.setMinimalDaysInFirstWeek(7);
	         // For example, 1 January 2010 is a Friday and the first Sunday is 3 January, so
	         // 2010/1/1 falls in week 52 of the prior year and 2010/1/6 in week 1.
	         return  new Integer(cal.get(Calendar.WEEK_OF_YEAR));
	    }
		 
	    public Function.Type getType(){
	        return DATETIME;
	}
	    
		 /*
		  * 获取函数的描述
		  * 
		  * */

	    	public String getCN(){
				return "WEEK(serial_num):返回一个代表一年中的第几周的数字。\n"+
				"Serial_num:表示输入的日期。\n"+
				"备注:\n"+
				"FineReport将日期保存为系列数，一个系列数代表一个与之匹配的日期，以方便用户对日期进行数值式计算。\n"+
				"在1900年日期系统中，FineReport电子表格将1900年1月1日保存为系列数2，将1900年1月2日保存为系列数3，\n"+
				"将1900年1月3日保存为系列数4……依此类推。如在1900年日期系统，1998年1月1日存为系列数35796。\n"+
				"示例:\n"+
				"WEEK(\"2010/1/1\")等于52。\n"+
				"WEEK(\"2010/1/6\")等于1。\n"+
				"WEEK(35796)等于1。";
			}

			public String getEN() {
				return "WEEK(serial_num): Returns the number of week, represented by serial_num, in the year. \n"+
                       "Serial_num is the sequence number of the week you are trying to find.\n"+
				       "\nRemarks:\n"+
                       "FineReport stores dates as sequential serial numbers so they can be used in calculations.\n"+
                       "FineReport stores January 1, 1900 as serial number 2，January 2, 1900 as 3，\n"+
                       "January 3, 1900 as 4, and so on, so January 1, 1998 as serial number 35796.\n"+
				       "\nExample:\n"+
                       "   WEEK(\"2010/1/1\") = 52\n"+
                       "   WEEK(\"2010/1/6\") = 1\n"+
                       "   WEEK(35796) = 1";

	        }
	    }
