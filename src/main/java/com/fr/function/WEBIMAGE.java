/*
 * Wraps its first argument, converted to text by GeneralUtils.objectToString, as the URL of a new
 * WebImage and returns that object; no image is read here. A call with no arguments returns an
 * error value, and arguments after the first are ignored.
 */
package com.fr.function;

import com.fr.file.WebImage;
import com.fr.general.GeneralUtils;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

/**
 * fr的WEBIMAGE函数实现，在web页面上显示指定路径下的图片
 *
 */
public class WEBIMAGE extends AbstractFunction{

    /**
     * 执行运算
     *
     * @param vals 参数
     * @return 计算的结果
     */
    
    public Object run(Object vals[]) {
    	if (vals.length<1)
    		return Primitive.ERROR_NAME;
    	WebImage webImg = new WebImage();
    	webImg.setImageUrl(GeneralUtils.objectToString(vals[0]));
    	return webImg;
    }

    /**
     * 得到函数的类型
     *
     * @return 函数的类型
     */
    public Function.Type getType() {
        return OTHER;
    }

    /**
     * 得到函数描述
     *
     * @return 函数描述，中文
     */
    public String getCN() {
        return "WEBIMAGE(path):在web页面上显示指定路径下的图片。";
    }

    /**
     * 得到函数描述
     *
     * @return 函数描述，英文
     */
    public String getEN() {
        return "WEBIMAGE (path): display images under the specified path in web";
    }
}
