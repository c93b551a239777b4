/*
 * Returns a new random UUID string from com.fr.stable.core.UUID on every call. Only the first
 * argument is examined: an Integer 32 or the String "32" strips the hyphens, and anything else,
 * including a Long or Double 32 or no argument at all, keeps the hyphenated form.
 */
package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

/**
 * UUID函数
 */
public class UUID extends AbstractFunction {

	@Override
	public Object run(Object vals[]) {
		if (vals.length == 0 ) {
			return com.fr.stable.core.UUID.randomUUID().toString();
		} else if(vals.length > 0){
			Object obj = vals[0];
			if(obj instanceof Integer){
				if(((Integer)obj).equals(32)){
					return com.fr.stable.core.UUID.randomUUID().toString().replaceAll("-", "");
				}
			}else if(obj instanceof String){
				if(obj.toString().equals("32")){	
					return com.fr.stable.core.UUID.randomUUID().toString().replaceAll("-", "");
				}
			}
		}
		return com.fr.stable.core.UUID.randomUUID().toString();
	}
	
    public String getCN(){
        return "UUID():返回随机的UUID。\n示例:UUID()返回36位随机机器数。\n       UUID(32)返回32位随机机器数。";
    }
    
    public String getEN(){
        return "UUID():Returns the random UUI.\nExample:UUID()Returns 36 bit random machine number.\n       UUID(32)Returns 36 bit random machine number.";
    }
	
	public Function.Type getType(){
		return OTHER;
	}

}
