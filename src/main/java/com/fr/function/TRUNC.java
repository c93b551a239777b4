/*
 * Truncates a number toward zero at a chosen decimal position, as a spreadsheet TRUNC does. run
 * reads the number and an optional digit count that defaults to 0, scales by a power of ten, casts
 * to long to drop the rest, and scales back. A zero digit count yields a Long and any other count
 * a Double, while non-numeric arguments give an error value.
 */
package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

public class TRUNC extends AbstractFunction {
    /**
     * 执行函数的内容
     *
     * @param vals 参数
     * @return 执行的结果
     */
    
    public Object run(Object vals[]) {
        if(vals.length < 1) {
            return Primitive.ERROR_NAME;
        }
        Object number = vals[0];
        // With one argument the digit count is taken as 0, so TRUNC(8.9) follows the whole-number
        // branch.
        Object num_digits = (vals.length == 1) ? new Integer(0) : vals[1];
        double dig = 1;
        if(number instanceof Number &&
                num_digits instanceof Number) {
            if(((Number)num_digits).intValue() < 0) {
                // Builds dig = 10^n for n places left of the point; a digit count of -2 gives dig
                // 100.
                for(int i = 1; i <= -1 * ((Number) num_digits).intValue(); i++) {
                    dig *= 10;
                }
                // Divides, truncates by the long cast and multiplies back: 1234.5 with digits -2
                // becomes 12.345, then 12, then 1200.0.
                return ((Number)number).doubleValue() >= 0 ?
                        new Double(((Number) ((long) (((Number)number).doubleValue()
                                / dig))).doubleValue() * dig) :
                        new Double(((Number) ((long) (((Number)number).doubleValue()
                                / dig))).doubleValue() * dig);
            } else if(((Number)num_digits).intValue() == 0) {
                // The long cast drops the fraction toward zero, so 8.9 gives 8 and -8.9 gives -8.
                return ((Number)number).doubleValue() >= 0 ?
                        (new Long((long) (((Number)number).doubleValue()))) :
                        (new Long((long) (((Number)number).doubleValue())));
            } else {
                for(int i = 1; i <= ((Number) num_digits).intValue(); i++) {
                    dig *= 10;
                }
                // Multiplies before truncating and divides after: 8.97 with digits 1 becomes 89.7,
                // then 89, then 8.9.
                return ((Number)number).doubleValue() >= 0 ?
                        new Double(((Number) ((long) (((Number)number).doubleValue()
                                * dig))).doubleValue() / dig) :
                        new Double((((Number)((long) (((Number)number).doubleValue()
                                * dig))).longValue()) / dig);
            }
        } else {
            // Arguments are not converted, so a numeric string here also yields this error.
            return Primitive.ERROR_NAME;
        }
    }

    /**
     * 得到函数的类型
     *
     * @return 函数的类型
     */
    public Function.Type getType() {
        return MATH;
    }

    /**
     * 得到中文的参数及用法
     *
     * @return 参数及用法
     */
    public String getCN() {
        return "TRUNC(number,num_digits):将数字的小数部分截去，返回整数。\nnumber:需要截尾取整的数字。\nnum_digits:用于指定取整精度的数字。\n示例:\nTRUNC(8.9) 等于 8\nTRUNC(-8.9) 等于 -8\nTRUNC(PI()) 等于 3\n";
    }

    public String getEN() {
        return "TRUNC(number,num_digits): Truncates a number to an integer by removing the fractional part of the number.\nNumber is the number you want to truncate.\nNum_digits is a number specifying the precision of the truncation. The default value for num_digits is 0 (zero).\n\nExample:\n   TRUNC(8.9) = 8\n   TRUNC(-8.9) = -8\n   TRUNC(PI()) = 3\n";
    }
}
