/*
 * Implements YEARDELTA. run converts its first argument to a Date and truncates the second to a
 * whole number of years. It returns a new Date shifted by that many years, with the month, day and
 * time of day carried over.
 */
package com.fr.function;

import com.fr.base.Utils;
import com.fr.general.DateUtils;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class YEARDELTA extends AbstractFunction {

    public Object run(Object[] args) {
        // Both a date and a delta are required; with fewer arguments the error value is returned.
        if (args.length < 2)
            return Primitive.ERROR_NAME;
        Object dateSeriel = args[0];
        // intValue drops any fraction, so a delta of 2.7 adds 2 years, and a negative delta moves
        // the date back.
        int delta = Utils.objectToNumber(args[1], false).intValue();
        Date date;
        // A Date argument is used as it is; anything else is converted through DateUtils.
        if (dateSeriel instanceof Date) {
            date = (Date) dateSeriel;
        } else {
            date = DateUtils.object2Date(dateSeriel, false);
        }
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        // Calendar.add keeps the day valid, so 2008-02-29 plus 1 year gives 2009-02-28, while
        // 2008-10-10 plus 10 gives 2018-10-10.
        calendar.add(Calendar.YEAR, delta);
        return calendar.getTime();
    }

    public Type getType() {
        return Function.DATETIME;
    }

    /**
     * 日期和时间函数
     * @return 中文意义
     */
    public String getCN() {
        return "YEARDELTA(date, delta):返回指定日期后delta年的日期。\n"
                + "示例：\n"
                + "YEARDELTA(\"2008-10-10\",10)等于2018-10-10。";
    }

    /**
     * In English environment using
     * @return String of description in English
     */
    public String getEN() {
        return "YEARDELTA(date, delta):Returns the date of the delta year after the specified date.\n"
                + "Example：\n"
                + "YEARDELTA(\"2008-10-10\",10) = 2018-10-10。";
    }
}
