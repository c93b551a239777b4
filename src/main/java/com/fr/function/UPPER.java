/*
 * Converts its first argument to upper-case text. Any non-null value is first made a string by
 * concatenation, so the number 12.5 gives "12.5", while null passes through as null and a call
 * with no arguments returns an error value.
 */
package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

/*
 * 英文转大写
 */
public class UPPER extends AbstractFunction{
    /**
     * 执行函数的内容
     *
     * @param vals 参数
     * @return 转大写的结果
     */
    
    public Object run(Object vals[]){
        if( vals.length < 1) {
            return Primitive.ERROR_NAME;
        }
        Object value = vals[0];
        return (value != null) ? ((value +"").toUpperCase()) : (null);
    }

    /**
     * 得到函数的类型
     *
     * @return 函数的类型
     */
    public Function.Type getType() {
        return TEXT;
    }

    /**
     * 得到中文的参数及用法
     *
     * @return 参数及用法
     */
    public String getCN() {
        return "UPPER(text): 将文本中所有的字符转化为大写。\nText:需要转化为大写字符的文本，或是包含文本的单元格引用。\n示例:\nUPPER(\"notes\")等于“NOTES”。\n如果单元格E5的值为“Examples”，则UPPER(E5)等于“EXAMPLES”。";
    }

    public String getEN() {
        return "UPPER(text): Converts text to uppercase.\nText is the text you want converted to uppercase. Text can be a reference or text string.\n\nExample:\n   UPPER(\"notes\") = \"NOTES\"\n   If the value of cell E5 is \"Examples\", then UPPER(E5) = \"EXAMPLES\".";
    }
}
