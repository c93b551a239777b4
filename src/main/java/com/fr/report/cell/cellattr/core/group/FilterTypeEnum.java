/*
 * Selects a subset of DSColumn's sorted group array by position for its select step, with each
 * constant carrying the numeric code stored in SelectCount's type. TOP, BOTTOM, ODD and EVEN
 * override getGroup. SPECIFY and UNDEFINE use the base getGroup, which picks 1-based positions
 * from the serial list, evaluating it first as a formula when it starts with '='.
 */
package com.fr.report.cell.cellattr.core.group;

import com.fr.base.FRContext;
import com.fr.base.ParameterMapNameSpace;
import com.fr.cache.list.IntList;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 过滤类型，
 * 用于DSColumn中 top bottom odd even
 */
public enum FilterTypeEnum {
	UNDEFINE(-1),
	TOP(1) {
		public Group[] getGroup(int select_count, SelectCount selectCount, Group[] groups, Calculator cal) {
			// A negative count keeps all groups; for example 5 groups with count 3 keep the first
			// three.
			int count = (select_count < 0 ? groups.length : Math.min(select_count, groups.length));
			Group[] newGroups = new Group[count];
			System.arraycopy(groups, 0, newGroups, 0, newGroups.length);
			return newGroups;
		}
	},
	BOTTOM(2){
		public Group[] getGroup(int select_count, SelectCount selectCount, Group[] groups, Calculator cal) {
			int count = (select_count < 0 ? groups.length : Math.min(select_count, groups.length));
			Group[] newGroups = new Group[count];
			// Copies from offset length minus count; 5 groups with count 2 keep indices 3 and 4.
			System.arraycopy(groups, (groups.length - count), newGroups, 0, newGroups.length);
			return newGroups;
		}
	},
	ODD(3){//奇数
		public Group[] getGroup(int select_count, SelectCount selectCount, Group[] groups, Calculator cal) {
			int count = 0;
			// Rounds half the length up: 5 groups give 3, taken from indices 0, 2 and 4.
			count += groups.length/2;
			count += groups.length%2;
			Group[] newGroups = new Group[count];
			for(int j=0 ;j < newGroups.length; j++){
				newGroups[j] = groups[2*j];
			}
			return newGroups;
		}
	},
	EVEN(4){ //偶数
		public Group[] getGroup(int select_count, SelectCount selectCount, Group[] groups, Calculator cal) {
			// 5 groups give 2, taken from indices 1 and 3.
			int count = groups.length/2;
			Group[] newGroups = new Group[count];
			for(int i =0; i < newGroups.length ;i++){
				newGroups[i] = groups[2*i+1];
			}
			return newGroups;
		}

	},
	SPECIFY(5);

	private int value ;//值
	
	FilterTypeEnum(int value){
		this.value = value;
	}
	
	public int getValue(){
		return this.value;
	}
	
	public Group[] getGroup(int select_count, SelectCount selectCount, Group[] groups, Calculator cal) {
		String indexString = selectCount.getSerial();
		boolean isFormula = indexString.length() > 0 && indexString.charAt(0) == '=';
		if (StringUtils.isNotBlank(indexString) && isFormula) {
			try {
				Map parameterMap = new HashMap();
				// The serial formula can use __count__, the number of groups; "=__count__" with 4
				// groups gives "4", the last group.
				parameterMap.put("__count__", new Integer(groups.length));
				ParameterMapNameSpace ns =
						ParameterMapNameSpace.create(parameterMap);
				cal.pushNameSpace(ns);
				try {
					indexString = cal.evalValue(indexString.substring(1)).toString();
				} finally {
					// The namespace is removed even if evaluation throws.
					cal.removeNameSpace(ns);
				}
			} catch ( UtilEvalError err) {
				FRContext.getLogger().error(err.getMessage(), err);
			}
		}
		int[] indexes = IntList.toIntArrayDecimal(indexString, ',');
		Group[] newGroups = groups;
		// When no indexes are parsed, all groups are returned unchanged.
		if (indexes != null && indexes.length > 0) {
			List groupList = new ArrayList();
			for (int i = 0; i < indexes.length; i++) {
				// Positions are 1-based; out-of-range ones are dropped, and repeated ones add the
				// group again.
				int index = indexes[i] - 1;
				if (index < groups.length && index >= 0) {
					groupList.add(groups[index]);
				}
			}
			newGroups = new Group[groupList.size()];
			groupList.toArray(newGroups);
		}
		
		return newGroups;
	}
	
	/**
	 * 根据值返回过滤类型的枚举
	 * @param i 值
	 * @return 对应的过滤类型，找不到时返回UNDEFINE
	 */
	public static FilterTypeEnum getFilterByValue(int i){
		FilterTypeEnum[] types = values();
		for(FilterTypeEnum type :types){
			if(type.getValue() == i){
				return type;
			}
		}
		
		// Unmatched codes give UNDEFINE, whose getGroup behaves like SPECIFY.
		return UNDEFINE;
	}
}
