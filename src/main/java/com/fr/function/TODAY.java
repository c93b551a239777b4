/*
 * Returns a Date for midnight at the start of the current day in the default time zone.
 */
package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

import java.util.Calendar;

public class TODAY extends AbstractFunction {
    public TODAY() {
    }

    public Object run(Object args[]) {
        Calendar now = Calendar.getInstance();
        // Writes year, month and day back with their own values and sets hour, minute and second
        // to 0. This six-argument set leaves MILLISECOND unchanged.
        now.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        // Clears the leftover milliseconds, so calls made on the same day return equal Dates.
        now.set(Calendar.MILLISECOND, 0);
        return now.getTime();
    }

    public Function.Type getType() {
        return DATETIME;
    }

    public String getCN() {
        //chinese version {
        StringBuilder cnIns = new StringBuilder();
        cnIns.append("TODAY():获取当前日期。\n");
        cnIns.append("示例：\n");
        cnIns.append("如果系统日期是2005年9月10日\n");
        cnIns.append("则TODAY()等于2005-9-10。");
        return cnIns.toString();
    }

    public String getEN() {
        //english version {
        StringBuilder enIns = new StringBuilder();
        enIns.append("TODAY(): Returns the serial number of the current date. \n");
        enIns.append("\n");
        enIns.append("Example:\n");
        enIns.append("   If the system date is September 10, 2005, then TODAY() = 2005-9-10.");
        return enIns.toString();
    }
}
