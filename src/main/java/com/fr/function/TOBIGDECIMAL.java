/*
 * Converts the text of the first argument to a BigDecimal. It gives an empty string when there is
 * no argument, the argument is null, or its text is empty.
 */
package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.StringUtils;
import com.fr.stable.script.Function;

import java.math.BigDecimal;

public class TOBIGDECIMAL extends AbstractFunction {

    /**
     * String 转成 BigDecimal
     */
    public Object run(Object[] args) {
        if (args.length == 0 || args[0] == null || StringUtils.isEmpty(args[0].toString())) {
            return "";
        }
        // Text that is not a decimal number, such as "12a", makes the BigDecimal constructor throw
        // NumberFormatException.
        return new BigDecimal(args[0].toString());
    }

    public Function.Type getType() {
        return Function.DELETE;
    }
}
