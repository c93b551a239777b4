/*
 * Computes the spreadsheet-style rank of the first argument among the values passed between it and
 * the last argument, and the last argument sets the direction. run collects the middle values into
 * a list, turning Booleans into 1 or 0, and sorts them ascending. It then searches the sorted
 * array from the top or from the bottom, depending on the order flag. getCN and getEN only return
 * the help text.
 */
package com.fr.function;

import com.fr.general.FArray;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 给定一个数在该数所处的数组中的大小排序.If you were to sort the list, the rank of the number would be its position.
 */
public class RANK extends AbstractFunction {

	@Override
	public Object run(Object[] args) {
		// The call needs at least the number, one value to rank against and the order flag.
		if (args.length < 3) {
			return Primitive.ERROR_NAME;
		}
		double num = 0;
		List obs = new LinkedList();
		boolean order = false;
		for (int i = 0; i < args.length; i++) {
			Object tem = args[i];
			double temdouble = 0;
			if (tem instanceof Number) {
				temdouble = ((Number)tem).doubleValue();
			} else if (tem instanceof Boolean) {
				if (((Boolean) tem).booleanValue() == true) {
					temdouble = 1;
				}
			} else if (i == 0 || i == args.length - 1 || !(tem instanceof FArray)) { // 第一个或者最后一个参数不支持一列
				tem = null;
			}
			// The first argument is the number to rank. A value nulled above makes the whole call
			// a name error, while false ranks as 0.
			if (i == 0) {
				if (tem == null) {
					return Primitive.ERROR_NAME;
				}
				num = temdouble;
			} else if (i == args.length - 1) {
				// Any non-zero last argument selects ascending order. Zero, false or a non-numeric
				// value selects descending order.
				order = temdouble != 0;
			} else if (tem instanceof FArray) {
				// Numeric array elements are added as they are, Booleans as 1 or 0; other values are ignored.
				for (int j = 0; j < ((FArray) tem).length(); j++) {
					Object el = ((FArray) tem).elementAt(j);
					if (el instanceof Number) {
						obs.add(el);
					} else if (el instanceof Boolean) {
						obs.add(new Double(((Boolean) el).booleanValue() ? 1 : 0));
					}
				}
			} else if (tem != null) {
				obs.add(new Double(temdouble));
			}
		}

		int length = obs.size();
		double[] array = new double[length];

		int k = 0;
		Iterator it = obs.iterator();
		while (it.hasNext()) {
			array[k++] = ((Number) it.next()).doubleValue();
		}

		// Sorting ascending lets both branches find the rank by position. Matching uses exact
		// double equality, so a number that is not in the list gets rank 0.
		Arrays.sort(array);

		int rank = 0;
		// Descending: the scan starts at the largest end and stops at the last copy of a
		// duplicate, so ties share one rank. For 2, 4, 4.5, 4.5, 6 and the number 4.5, i stops at
		// 4 and the rank is 5 - 4 + 1 = 2.
		if (!order) {
			for (int i = length; i > 0; i--) {
				if (num == array[i - 1]) {
					rank = length - i + 1;
					break;
				}
			}

		} else {
			// Ascending: the first match gives its 1-based position, so in the same list 4.5 ranks
			// 3 and 6 ranks 5.
			int i = 1;
			for (; i < length + 1; i++) {
				if (num == array[i - 1]) {
					break;
				}
			}
			// If i reaches length + 1, no element matched, and the rank is reported as 0.
			if (i == length + 1) {
				i = 0;
			}
			rank = i;
		}

		return new Integer(rank);
	}

	public com.fr.stable.script.Function.Type getType() {
		return OTHER;
	}

	public String getCN() {
		return "RANK(number,ref,order): 返回一个数在一个数组中的秩。(如果把这个数组排序，该数的秩即为它在数组中的序号。)\n" +
				"Number 所求秩的数。(可以是Boolean型，true=1，false=0)\n" +
				"Ref    可以是数组，引用，或一系列数，非实数的值被忽略处理(接受Boolean型，true=1，false=0)。\n" +
				"Order  指定求秩的参数，非零为升序，零为降序\n" +
				"\n备注\n" +
				"1.  RANK对重复的数返回相同的秩，但重复的数影响后面的数的秩，比如，在一组升序排列的整数中，如果5出现了2次，并且秩为3，那么6的秩为5 (没有数的秩是4).\n" +
				"\n示例\n" +
				"A1:A5 = 6, 4.5, 4.5, 2, 4\n" +
				"RANK(A1,A1:A5,1) 即 6 的秩为 5.\n\n" +
				"RANK(3,1,2,\"go\",3,4,1) = 3, \"go\"被忽略。";
	}

	public String getEN() {
		return "RANK(number,ref,order): Returns the rank of a number in a list of numbers. The rank of a number is its size relative to other values in a list. (If you were to sort the list, the rank of the number would be its position.)\n" +
				"Number    is the number whose rank you want to find. (Boolean is allowed, true will be treated as 1, false will be treated as 0).\n" +
				"Ref    is an array of, or a reference to, a list of numbers. Nonnumeric values in ref are ignored. (Boolean is allowed in ref, true will be treated as 1, false will be treated as 0).\n" +
				"Order    is a number specifying how to rank number.\n" +
				"\nRemarks\n" +
				"    RANK gives duplicate numbers the same rank. However, the presence of duplicate numbers affects the ranks of subsequent numbers. For example, in a list of integers sorted in ascending order, if the number 5 appears twice and has a rank of 3, then 6 would have a rank of 5 (no number would have a rank of 4).\n" +
				"\nExample\n" +
				"A1:A5 = 6, 4.5, 4.5, 2, 4\n" +
				"RANK(A1,A1:A5,1)  Rank of 6 is 5.\n\n" +
				"\nRANK(3,1,2,\"go\",3,4,1) = 3, \"go\" is ignored.";
	}
}
