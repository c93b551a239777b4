/*
 * Computes the hyperbolic tangent of the first argument from exponentials. It returns the
 * error-name value when there is no argument or the argument is not a Number.
 */
package com.fr.function;

import com.fr.general.script.FunctionHelper;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

public class TANH extends AbstractFunction {
    public TANH() {
    }

    public Object run(Object args[]) {
        if (args.length < 1) {
            return Primitive.ERROR_NAME;
        }

        Object num = args[0];
        if (num instanceof Number) {
            double n = ((Number) num).doubleValue();
            // tanh(n) = (e^n − e^−n)/(e^−n + e^n). For n = 0.5 this is (1.6487 − 0.6065)/(0.6065 +
            // 1.6487) ≈ 0.4621, and n = 0 gives 0/2 = 0. Beyond about |n| = 709, one of the powers
            // overflows to Infinity and the quotient becomes NaN.
            Double res = new Double((Math.pow(Math.E, n) - Math.pow(Math.E, -n)) /
                    (Math.pow(Math.E, -n) + Math.pow(Math.E, n)));
            return FunctionHelper.asNumber(res.doubleValue());
        } else {
            // Numeric text such as "0.5" is not converted; only Number instances are accepted.
            return Primitive.ERROR_NAME;
        }
    }

    public Function.Type getType() {
        return MATH;
    }

    public String getCN() {
        //chinese version {
        StringBuilder cnIns = new StringBuilder();
        cnIns.append("TANH(number):返回某一数字的双曲正切值。\n");
        cnIns.append("number:为任意实数。\n");
        cnIns.append("双曲正切的计算公式如下：\n");
        cnIns.append("示例:\n");
        cnIns.append("TANH(-2) 等于 -0.96403\n");
        cnIns.append("TANH(0) 等于 0\n");
        cnIns.append("TANH(0.5) 等于 0.462117\n");
        return cnIns.toString();
    }

    public String getEN() {
        //english version {
        StringBuilder enIns = new StringBuilder();
        enIns.append("TANH(number): Returns the hyperbolic tangent of a number.\n");
        enIns.append("number is any real number\n");
        enIns.append("\n");
        enIns.append("Example:\n");
        enIns.append("   TANH(-2) = -0.96403\n");
        enIns.append("   TANH(0) = 0\n");
        enIns.append("   TANH(0.5) = 0.462117\n");
        return enIns.toString();
    }
}
