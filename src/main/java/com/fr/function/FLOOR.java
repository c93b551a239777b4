/*
 * Rounds a number toward zero, dropping any fraction whatever its sign, and returns it through
 * FunctionHelper.asNumber.
 */
package com.fr.function;

import com.fr.base.Utils;
import com.fr.general.script.FunctionHelper;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

/**
 *  将number沿绝对值减小的方向舍入.
 *
 */
public class FLOOR extends AbstractFunction {
    /**
     * run
     * @param su Object Object[]
     * @return  Object
     */
    public Object run(Object[] su){
        if (su.length < 1) {
            return Primitive.ERROR_NAME;
        }
        double number = Utils.objectToNumber(su[0], false).doubleValue();
        double tmpNumber = Math.floor(number);
        // Math.floor rounds negatives away from zero, so a negative number with a fraction is
        // moved back up by one: -2.5 floors to -3 and becomes -2, while 2.5 floors to 2 and is
        // left as is.
        if(number < 0 && tmpNumber != number) {
        	tmpNumber = tmpNumber + 1;
        } 
        return FunctionHelper.asNumber(tmpNumber);
    }
    
    /**
     * 返回类型
     * @return Type 类型
     */
    public Function.Type getType(){
    	return Function.MATH;
    }

    public String getCN() {
		return "FLOOR(number): 将参数number沿绝对值减小的方向去尾舍入。\nNumber:待舍入的数值。\n示例:\nFLOOR(-2.5)等于-2。\nFLOOR(2.5)等于2。\n";
	}

	public String getEN() {
		return "FLOOR(number,significance): Rounds number down, toward zero.\nNumber is the numeric value you want to round.\nRemarks:\n   FLOOR(-2.5) = -2\n   FLOOR(2.5) = 2\n";
	}
}
