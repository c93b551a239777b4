/*
 * Computes a weighted average from two comma-separated lists. run splits the string form of each
 * argument, adds up value times weight and the weights on their own, and returns the quotient
 * through FunctionHelper.asNumber.
 */
package com.fr.function;

import com.fr.general.script.FunctionHelper;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

public class WEIGHTEDAVERAGE extends AbstractFunction {

    public Object run(Object args[]) {
        // Any argument count other than two yields 0 rather than an error value.
        if(args.length != 2) return new Integer(0);
        double weight = 0;//比重之和
        double value = 0;//加权值之和

        String[] values = args[0].toString().split(",");//所有数
        String[] weights = args[1].toString().split(",");//所有比重
        // The loop length comes from the values list, so weights needs at least as many entries
        // and extra weights are ignored; any entry that Double.parseDouble cannot read throws
        // NumberFormatException.
        int num = values.length;
        for(int i = 0; i < num; i++) {
            value += Double.parseDouble(values[i]) * Double.parseDouble(weights[i]);
            weight += Double.parseDouble(weights[i]);
        }
        // For 10,9,8,7 with weights 0.2,0.1,0.3,0.4, the sum is 2 + 0.9 + 2.4 + 2.8 = 8.1, and
        // dividing by a weight sum of 1.0 gives 8.1; a weight sum of zero makes this double
        // division give infinity or NaN.
        return FunctionHelper.asNumber(value/weight);
    }

    public Function.Type getType() {
        return MATH;
    }

    /**
     * 数学函数
     * @return 中文字符串，加权平均值
     */
    public String getCN() {
        return "WEIGHTEDAVERAGE(A1:A4,B1:B4): 返回指定数据的加权平均值。\n" +
                "加权平均数是不同比重数据的平均数，加权平均数就是把原始数据按照合理的比例来计算。\n" +
                "A1:A4,B1:B4:用于计算平均值的参数，A1~A4为数据，B1~B4为权值。\n" +
                "示例:\n" +
                "如果A1:A4为10,9,8,7，B1:B4为0.2,0.1,0.3,0.4则:\n" +
                "WEIGHTEDAVERAGE(A1:A4,B1:B4)等于8.1。";

    }

    /**
     * 英文字符串
     * @return 英文字符串，加权平均值
     */
    public String getEN() {
        return "WEIGHTEDAVERAGE (A1: A4, B1: B4): Returns the weighted average of the data.\n" +
                "Weighted average is the average of the different proportion of the data.\n" +
                "The weighted average number of original data is to be calculated in accordance with a reasonable proportion.\n" +
                "Example:\n" +
                "If A1: A4 is 10,9,8,7，B1:B4 is 0.2,0.1,0.3,0.4then:\n" +
                "WEIGHTEDAVERAGE (A1: A4, B1: B4) equals 8.1.\n";
    }
}
