/*
 * Returns the tangent of the first numeric argument, read as radians, and wraps it through
 * FunctionHelper.asNumber.
 */
package com.fr.function;

import com.fr.general.script.FunctionHelper;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

public class TAN extends AbstractFunction {
    public TAN() {
    }

    public Object run(Object args[]) {
        // This is the default when no argument is a Number: the result stays 0.0, so TAN("abc") or
        // TAN() yields 0 rather than an error.
        double result = 0.0D;
        Object number = null;
        // Arguments that are not Numbers are skipped. The loop stops at the first Number, so
        // TAN("x", 0.8) gives tan(0.8) ≈ 1.0296 and any later numbers are ignored.
        for (int i = 0; i < args.length; i++) {
            number = args[i];
            if (number instanceof Number) {
                // Math.tan works in radians, and floating-point rounding shows in the result:
                // tan(π/4) comes out as 0.9999999999999999, not exactly 1.
                result = Math.tan(((Number) number).doubleValue());
                break;
            }
        }

        return FunctionHelper.asNumber(result);
    }

    public Function.Type getType() {
        return MATH;
    }

    public String getCN() {
        // chinese version {
        StringBuilder cnIns = new StringBuilder();
        cnIns.append("TAN(number): 返回指定角度的正切值。\n");
        cnIns.append("Number:待求正切值的角度，以弧度表示。如果参数是以度为单位的，乘以Pi()/180后转换为弧度。\n");
        cnIns.append("示例:\n");
        cnIns.append("TAN(0.8)等于1.029638557。\n");
        cnIns.append("TAN(45*Pi()/180)等于1。");
        return cnIns.toString();
    }

    public String getEN() {
        // english version {
        StringBuilder enIns = new StringBuilder();
        enIns.append("TAN(number): Returns the tangent of the given angle.\n");
        enIns.append("Number    is the angle in radians for which you want the tangent.\n");
        enIns.append("\n");
        enIns.append("If your argument is in degrees, multiply it by PI()/180 or use the RADIANS function to convert it to radians.\n");
        enIns.append("\n");
        enIns.append("Example:\n");
        enIns.append("   TAN(0.8) = 1.029638557\n");
        enIns.append("   TAN(45*Pi()/180) = 1");
        return enIns.toString();
    }
}
