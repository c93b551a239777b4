/*
 * Converts the first argument to a Double. Numbers are converted directly, anything else by
 * parsing its text, and the result is 0.0 when parsing fails.
 */
package com.fr.function;

import com.fr.log.FRLoggerFactory;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

public class TODOUBLE extends AbstractFunction {
    public TODOUBLE() {
    }

    public Object run(Object args[]) {
        if (args.length < 1) {
            return Primitive.ERROR_NAME;
        }
        if (args.length > 0) {
            Object v = args[0];
            if (v instanceof Number) {
                // Any Number, including BigDecimal or Integer, is widened to double, so very large
                // or very precise values may lose digits.
                return new Double(((Number) v).doubleValue());
            }
            try {
                // Concatenating with "" turns null into "null", which fails to parse. parseDouble
                // trims surrounding whitespace, so " 123.21 " gives 123.21.
                return new Double(Double.parseDouble("" + v));
            } catch (NumberFormatException e) {
                // The failure is only logged, so bad text such as "abc" returns 0.0 rather than an
                // error value.
                FRLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
        return new Double(0.0D);
    }

    public Function.Type getType() {
        return TEXT;
    }

    public String getCN() {
        //chinese version
        StringBuilder cnIns = new StringBuilder();
        cnIns.append("TODOUBLE(text): 将文本转换成Double对象。\n");
        cnIns.append("Text:需要转换的文本。\n");
        cnIns.append("示例:\n");
        cnIns.append("TODOUBLE(\"123.21\")等于 new Double(123.21)。");
        return cnIns.toString();
    }

    public String getEN() {
        //english version {
        StringBuilder enIns = new StringBuilder();
        enIns.append("TODOUBLE(text): Convert text to Double object.\n");
        enIns.append("\n");
        enIns.append("Example:\n");
        enIns.append("TODOUBLE(\"123.21\") = new Double(123.21)。");
        return enIns.toString();
    }
}
