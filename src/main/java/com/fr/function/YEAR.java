/*
 * Implements the YEAR formula along two paths. A single Number argument is read as a count of days
 * from 1970-01-01, and the year of that day is shifted back by 70. Every other call passes the
 * arguments to TODATE.arguments2Date and returns the calendar year of the resulting date.
 */
package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 处理给定日期的时间函数
 */
public class YEAR extends AbstractFunction {

    public Object run(Object args[]) {
        // The calendar uses the default time zone, so the year is read in local time.
        GregorianCalendar cal = new GregorianCalendar(); //calendar handler
        Date date = new Date();
        //数字参数按自1970年起的天数处理
        if(args.length == 1 && args[0] instanceof Number){
            long ms = ((Number)args[0]).longValue();
            // Days become milliseconds in long arithmetic; longValue has already dropped any
            // fraction, so 35796.9 counts as 35796.
            ms = ms * 24 * 3600 * 1000;
            date = new Date(ms);
            cal.setTime(date);
            //减去70，把以1970年为起点的年份换算为以1900年为起点
            int year = cal.get(Calendar.YEAR) - 70;
            return new Integer(year);
        }else{
        	// All other argument shapes, including a call with no arguments at all, are left to
        	// TODATE.arguments2Date to turn into a date.
        	cal.setTime(TODATE.arguments2Date(args));
            return new Integer(cal.get(Calendar.YEAR));
        }
        
    }

    public Type getType() {
        return DATETIME;
    }

    /**
     * 日期和时间函数
     * @return 中文意义
     */
    public String getCN() {
        return "YEAR:(serial_number)返回日期中的年。Year是介于1900和9999之间的一个数。\n"
                + "Serial_number:含有所求的年的日期.\n"
                + "备注:\n"
                + "FineReport将日期保存为系列数，一个系列数代表一个与之匹配的日期，以方便用户对日期进行数值式计算。\n"
                + "在1900年日期系统中，FineReport电子表格将1900年1月1日保存为系列数2，将1900年1月2日保存为系列数3，\n"
                + "将1900年1月3日保存为系列数4……依此类推。如在1900年日期系统，1998年1月1日存为系列数35796。\n"
                + "示例:\n"
                + "YEAR(\"2000/1/1\")等于2000。\n"
                + "YEAR(\"2006/05/05\")等于2006。\n"
                + "YEAR(\"1997/04/20\")等于1997。\n"
                + "YEAR(\"2000-1-1\", \"yyyy-MM-dd\")等于2000。\n"
                + "YEAR(\"2006-05-05\", \"yyyy-MM-dd\")等于2006。\n"
                + "YEAR(\"1997-04-20\", \"yyyy-MM-dd\")等于1997。\n"
                + "YEAR(35796)等于1998。";
    }

    /**
     * In English environment using
     * @return String of description in English
     */
    public String getEN() {
        return "YEAR:(serial_number): Returns the year corresponding to a date. The year is returned as an integer in the range 1900-9999.\n"
                + "Serial_number is the date of the year you want to find.\n\n"
                + "Remarks:\n"
                + "FineReport stores dates as sequential serial numbers so they can be used in calculations.\n"
                + "FineReport stores January 1, 1900 as serial number 2，January 2, 1900 as 3，\nJanuary 3, 1900 as 4, and so on, so January 1, 1998 as serial number 35796.\n\n"
                + "Example:\n"
                + "   YEAR(\"2000/1/1\") = 2000\n"
                + "   YEAR(\"2006/05/05\") = 2006\n"
                + "   YEAR(\"1997/04/20\") = 1997\n"
                + "   YEAR(\"2000-1-1\", \"yyyy-MM-dd\") = 2000\n"
                + "   YEAR(\"2006-05-05\", \"yyyy-MM-dd\") = 2006\n"
                + "   YEAR(\"1997-04-20\", \"yyyy-MM-dd\") = 1997\n"
                + "   YEAR(35796) = 1998";
    }
}
