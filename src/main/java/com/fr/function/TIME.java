/*
 * Builds a java.util.Date from hour, minute and second arguments by adjusting a Calendar set to
 * the current moment, so the date part of the result is today.
 */
package com.fr.function;

import com.fr.base.Utils;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

import java.util.Calendar;

public class TIME extends AbstractFunction {
    public TIME() {
    }

    public Object run(Object args[]) {
        // Fewer than three arguments give the error-name value; any extra arguments are ignored.
        if (args.length < 3) {
            return Primitive.ERROR_NAME;
        }
        // The Calendar starts from now in the default time zone and locale. The date and the
        // millisecond field keep their current values, so two calls with the same arguments can
        // differ in milliseconds.
        Calendar cal = Calendar.getInstance();
        // intValue drops any fraction of a floating value. HOUR_OF_DAY uses a 0–23 clock. The
        // default Calendar is lenient, so out-of-range values roll over: hour 25 lands at 1:00 on
        // the next day, and minute 90 adds an hour.
        cal.set(Calendar.HOUR_OF_DAY, Utils.objectToNumber(args[0], false).intValue());
        cal.set(Calendar.MINUTE, Utils.objectToNumber(args[1], false).intValue());
        cal.set(Calendar.SECOND, Utils.objectToNumber(args[2], false).intValue());
        // The result is a Date, not a fraction of a day.
        return cal.getTime();

    }

    public Function.Type getType() {
        return DATETIME;
    }

    public String getCN() {
        //chinese version {
        StringBuilder cnIns = new StringBuilder();
        cnIns.append("TIME(hour,minute,second): 返回代表指定时间的小数。");
        cnIns.append("介于0:00:00（12:00:00 A.M.）与23:59:59（11:59:59 P.M.）之间的时间可返回0到0.99999999之间的对应数值。\n");
        cnIns.append("Hour:介于0到23之间的数。\n");
        cnIns.append("Minute:介于0到59之间的数。\n");
        cnIns.append("Second:介于0到59之间的数。\n");
        cnIns.append("示例:\n");
        cnIns.append("TIME(14,40,0)等于2:40 PM。\n");
        cnIns.append("TIME(19,43,24)等于7:43 PM。");
        return cnIns.toString();
    }

    public String getEN() {
        //english version {
        StringBuilder enIns = new StringBuilder();
        enIns.append("TIME(hour,minute,second): Returns the decimal number for a particular time. ");
        enIns.append("The decimal number returned by TIME is a value ranging from 0 (zero) to 0.99999999, ");
        enIns.append("representing the times from 0:00:00 (12:00:00 AM) to 23:59:59 (11:59:59 P.M.).\n");
        enIns.append("Hour is a number from 0 (zero) to 23 representing the hour.\n");
        enIns.append("Minute is a number from 0 to 59 representing the minute.\n");
        enIns.append("Second is a number from 0 to 59 representing the second.\n");
        enIns.append("Example:\n");
        enIns.append("   TIME(14,40,0) = 2:40 PM\n");
        enIns.append("   TIME(19,43,24) = 7:43 PM");
        return enIns.toString();
    }
}
