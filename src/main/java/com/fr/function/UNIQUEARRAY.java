/*
 * Removes duplicate elements from a single array argument, keeping the first occurrence of each
 * value in its original order. run walks the input and appends each element to a new FArray only
 * when isExist finds no equal element already there, so the work grows with the square of the
 * length. A non-array argument comes back wrapped as a one-element array.
 */
package com.fr.function;

import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.script.AbstractCellFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

public class UNIQUEARRAY extends AbstractCellFunction {

    /**
     * 执行函数的内容
     *
     * @param vals 参数
     * @return 根据参数计算的结果
     */
    
    public Object run(Object vals[]) {
        // Exactly one argument is accepted, so the loop below runs once.
        if(vals.length != 1) {
            return Primitive.ERROR_VALUE;
        }
        FArray rtn = new FArray();
        for(int i = 0 ; i <vals.length ; i++ ){
            Object val = vals[i];
            if( val instanceof FArray ){
                FArray array = (FArray) val;
                for( int j = 0 ; j < array.length() ; j ++ ){
                    if( ! isExist( rtn , array.elementAt(j) ) ){
                        rtn.add( array.elementAt(j) );
                    }
                }
            } else {
                // A lone value such as 5 is returned as the array [5].
                if( ! isExist( rtn , val ) ){
                    rtn.add( val );
                }
            }
        }
        return rtn;
    }

    /*
     * 判断元素是否已经在数组中存在
     */
    private boolean isExist( FArray array , Object ele ){
        // Linear scan using ComparatorUtils.equals, so duplicates are decided by that comparison
        // rather than by identity.
        for( int i = 0; i < array.length() ; i ++ ){
            if(ComparatorUtils.equals( array.elementAt(i) , ele)){
                return true;
            }
        }
        return false;
    }

    /**
     * 得到函数的类型
     *
     * @return 函数的类型
     */
    public Function.Type getType() {
        return ARRAY;
    }

    /**
     * 得到中文的参数及用法
     *
     * @return 参数及用法
     */
    public String getCN(){
        return "UNIQUEARRAY(array):去掉数组array中的重复元素。\n示例：\nUNIQUEARRAY([14, 2, 3, 4, 3, 2, 5, 6, 2, 7, 9, 12, 3])返回[14, 2, 3, 4, 5, 6, 7, 9, 12].";
    }

    /**
     * 得到英文的参数及用法
     *
     * @return 参数及用法
     */
    public String getEN(){
        return "UNIQUEARRAY(array):Remove repetitive elements in the array array.\nExample:\nUNIQUEARRAY([14, 2, 3, 4, 3, 2, 5, 6, 2, 7, 9, 12, 3]) return [14, 2, 3, 4, 5, 6, 7, 9, 12].";
    }
}
