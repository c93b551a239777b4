/*
 * Converts the first argument to an int and returns its binary digits as a string. It returns the
 * error-name value when called with no arguments.
 */
package com.fr.function;

import com.fr.base.Utils;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

public class TOBINARY extends AbstractFunction {
    public TOBINARY() {
    }

    public Object run(Object args[]) {
        if (args.length < 1) {
            return Primitive.ERROR_NAME;
        } else {
            // Integer.toBinaryString writes no leading zeros and treats the value as unsigned. So
            // 10 gives "1010", while -1 gives thirty-two 1s from its two's-complement form.
            // intValue drops any fraction, so 10.9 also gives "1010".
            return Integer.toBinaryString(Utils.objectToNumber(args[0], false).intValue());
        }
    }

    public Function.Type getType() {
        return MATH;
    }

    public String getCN() {
        //chinese version {
        StringBuilder cnIns = new StringBuilder();
        cnIns.append("TOBINARY(int): 将一个十进制整型数转换成二进制表示的字符串。\n");
        cnIns.append("int:表示需要进行转换的十进制整数。\n");
        cnIns.append("示例:\n");
        cnIns.append("TOBINARY(10)等于 \"1010\"。\n");
        cnIns.append("TOBINARY(20)等于 \"10100\"。");
        return cnIns.toString();
    }

    public String getEN() {
        //english version {
        StringBuilder enIns = new StringBuilder();
        enIns.append("TOBINARY(int): To convert a decimal integer to a string of binary representation.\n");
        enIns.append("int:Need to convert a decimal integer.\n");
        enIns.append("Example:\n");
        enIns.append("TOBINARY(10) = \"1010\"。\n");
        enIns.append("TOBINARY(20) = \"10100\"。");
        return enIns.toString();
    }
}
