/*
 * Implements the WEEKDAY formula. run turns its first argument into a Date through DateUtils, then
 * reads the day of the week from a GregorianCalendar in the default time zone. It returns that day
 * as 0 for Sunday through 6 for Saturday, and the other methods supply the function's category and
 * help text.
 */
package com.fr.function;

import com.fr.general.DateUtils;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class WEEKDAY extends AbstractFunction {

    public Object run(Object[] args) {
        // With no argument there is no date to read, so the error value is returned instead of
        // failing on args[0]; arguments after the first are ignored.
        if (args.length < 1)
            return Primitive.ERROR_NAME;
        Date date = DateUtils.object2Date(args[0], false);
        GregorianCalendar calendar = new GregorianCalendar(); //calendar handler for date operation
        calendar.setTime(date);
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so subtracting SUNDAY shifts the range
        // to 0..6; for a Saturday, 7 - 1 = 6.
        return new Integer(calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY);
    }

    /**
     * Files the function under the date and time category.
     */
    public Type getType() {
        return Function.DATETIME;
    }

    /**
     * 日期和时间函数
     * @return 中文说明
     */
    public String getCN() {
        // The examples here must stay in step with the 0-based numbering that run returns, where
        // Sunday is 0 and Saturday is 6.
        return "WEEKDAY(Serial_number):获取日期并返回星期数。返回值为介于0到6之间的某一整数，分别代表星期中的某一天（从星期日到星期六）。\n"
                + "Serial_number:输入的日期\n"
                + "备注:\n"
                + "FineReport将日期保存为系列数，一个系列数代表一个与之匹配的日期，以方便用户对日期进行数值式计算。\n"
                + "在1900年日期系统中，FineReport电子表格将1900年1月1日保存为系列数2，将1900年1月2日保存为系列数3，\n将1900年1月3日保存为系列数4……依此类推。如在1900年日期系统，1998年1月1日存为系列数35796。\n"
                + "举例:\n"
                + "WEEKDAY(\"2005/9/10\")等于6（星期六）。\n"
                + "WEEKDAY(\"2005/9/11\")等于0（星期日）。\n"
                + "WEEKDAY(35796)等于4（星期四）。\n";
    }

    /**
     *
     * @return 英文说明
     */
    public String getEN() {
        return "WEEKDAY(Serial_number):Returns the day of the week corresponding to a date. The day is given as an integer, ranging from 0(Sunday) to 6 (Saturday), by default.\n"
                + "Serial_number is a sequential number that represents the date of the day you are trying to find.\n\n"
                + "Remarks:\n"
                + "FineReport stores dates as sequential serial numbers so they can be used in calculations.\n"
                + "FineReport stores January 1, 1900 as serial number 2，January 2, 1900 as 3，\nJanuary 3, 1900 as 4, and so on, so January 1, 1998 as serial number 35796.\n\n"
                + "Example:\n"
                + "   WEEKDAY(\"2005/9/10\") = 6 (Saturday)\n"
                + "   WEEKDAY(\"2005/9/11\") = 0 (Sunday)\n"
                + "   WEEKDAY(35796) = 4 (Thursday)\n";
    }
}
