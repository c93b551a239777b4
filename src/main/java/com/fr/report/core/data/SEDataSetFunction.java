package com.fr.report.core.data;

import com.fr.base.FRContext;
import com.fr.cache.list.IntList;
import com.fr.data.SingleRowNameSpace;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.impl.RowsDataModel;
import com.fr.data.index.DefaultIndexDataModel;
import com.fr.data.util.function.DataSetFunction;
import com.fr.general.FRLogger;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.report.core.engine.BoxCellElement;
import com.fr.report.core.engine.BoxElementSource;
import com.fr.report.core.engine.FilterComparator;
import com.fr.report.core.engine.PositionElement;
import com.fr.report.core.engine.RowSource;
import com.fr.report.core.engine.SheetEngine;
import com.fr.report.core.engine.ValueComparator;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Node;

import java.util.Arrays;
import java.util.Map;

/**
 * Evaluates dataset formula functions against a SheetEngine. The value-returning resolve methods
 * find a data model by name and pick the row indices for the current cell. They may then filter
 * and sort those rows, evaluate an expression per row, and pass values and rows to SheetEngine's
 * rebuild helpers. The private chain __fn__ → doFilter → getResult, or __fn__ → sort → sort_result
 * → distinct, hands the model and rows along. The engine's calculator is the shared state. It
 * holds a row map under BE_CC_ROWS_MAP, updated for the current box element, and a single-row
 * namespace that is pushed before per-row evaluation and removed afterwards.
 */
public class SEDataSetFunction extends DataSetFunction {

	private SheetEngine se;

	public SEDataSetFunction(SheetEngine report_engine) {
		super();

		this.se = report_engine;
	}

	/**
	 * Both resolveFunction overloads read rows through the engine's nsource. resolveXFunction
	 * takes the same path through xsource.
	 */
	public Object resolveFunction(String name, Node[] nodes) {
		return __fn__(name, nodes, se.nsource);
	}

	public Object resolveFunction(String name, Node[] nodes, char mark_type) {
		return __fn__(name, nodes, mark_type, se.nsource);
	}

	public Object resolveXFunction(String name, Node[] nodes, char mark_type) {
		return __fn__(name, nodes, mark_type, se.xsource);
	}

	/**
	 * Node layout for this variant: nodes[0] is the value expression, nodes[1] and nodes[2] are
	 * filter arguments when at least three nodes are given, and nodes[3] is the group flag. With
	 * no nodes, the result is null.
	 */
	private Object __fn__(String name, Node[] nodes, RowSource source) {
		if (nodes.length == 0) {
			return null;
		}
		BoxElementSource be_source = this.se.last_cur_cc_BE();

		Object[] objs = resolveRelationResultSet(name, be_source);

		// The lookup can rewrite the dataset name, so the rewritten name is the one stored on the
		// box element.
		name = (String) objs[0];
		DataModel rs = (DataModel) objs[1];
		try {
			// A missing model, a model with zero columns or zero rows, or a model that fails to
			// report its size all give null.
			if (rs == null || rs.getColumnCount() == 0
					|| rs.getRowCount() == 0) {
				return null;
			}
		} catch (TableDataException e) {
			return null;
		}

		int[] rows = source.getRows(rs);
		// The filter needs an index model. A model that already is one is reused as it is, and any
		// other model is wrapped.
		DefaultIndexDataModel target = rs instanceof DefaultIndexDataModel ? ((DefaultIndexDataModel) rs)
				: new DefaultIndexDataModel(rs);
		return __fn__doFilter__(name, nodes, be_source, rs, rows, target);
	}

	private Object __fn__doFilter__(String name, Node[] nodes,
			BoxElementSource be_source, DataModel rs, int[] rows,
			DefaultIndexDataModel target) {
		// The rows are put in the map before filtering and replaced by the filtered rows
		// afterwards. The map therefore ends up holding the rows actually used.
		Map source_rows_map = (Map) this.se.getCalculator().getAttribute(
				SheetEngine.BE_CC_ROWS_MAP);
		if (be_source != null) {
			be_source.setSourceDSName(name);
			be_source.setSourceResultSet(rs);
			// -----------------------------
			source_rows_map.put(be_source, rows);
		}
		// -----------------------------
		if (nodes.length > 2) {
			rows = fn_source_filter(nodes[1], nodes[2], rows, target,
					this.se.getCalculator());
			if (be_source != null) {
				source_rows_map.put(be_source, rows);
			}
			if (rows.length == 0) {
				return null;
			}
		}
		// -----------------------------
		return __fn__getResult(nodes, be_source, rs, rows);
	}

	private Object __fn__getResult(Node[] nodes, BoxElementSource be_source,
			DataModel rs, int[] rows) {
		// Row -1 is passed as the namespace's starting row. The namespace stays on the calculator
		// only while nodes[0] is evaluated over the rows.
		SingleRowNameSpace singlerow_ssi = new SingleRowNameSpace(rs,
				-1, null);
		this.se.getCalculator().pushNameSpace(singlerow_ssi);
		Object[] result = fn_cc_ex_result(nodes[0], rows, rs, singlerow_ssi,
				this.se.getCalculator());
		this.se.getCalculator().removeNameSpace(singlerow_ssi);
		// Defaults to group marking. If nodes[3] fails to evaluate, the error is logged and the
		// default stays. Only a value equal to Boolean.TRUE keeps group marking; any other value
		// switches to the single-mark rebuild.
		boolean ismark = true;
		if (nodes.length > 3) {
			try {
				ismark = Boolean.TRUE.equals(this.se.getCalculator().evalValue(
						nodes[3]));
			} catch (UtilEvalError e) {
				FRLogger.getLogger().error(e.getMessage(), e);
			}
		}
		if (ismark) {
			return SheetEngine.fn_gmark_rebuild_result(result, rows, be_source,
					this.se.getBoxFactory());
		}
		return SheetEngine.fn_smark_rebuild_result(result, rows, be_source,
				this.se.getBoxFactory());
	}

	/**
	 * Node layout for this variant: nodes[0] is the value expression, nodes[1] is the filter
	 * condition, nodes[2] is the ascending flag and nodes[3] is a sort-key expression. mark_type
	 * chooses the rebuild at the end.
	 */
	private Object __fn__(String name, Node[] nodes, char mark_type,
			RowSource source) {
		if (nodes.length == 0) {
			return null;
		}
		BoxElementSource be_source = this.se.last_cur_cc_BE();

		Object[] objs = resolveRelationResultSet(name, be_source);
		name = (String) objs[0];
		DataModel rs = (DataModel) objs[1];
		try {
			if (rs == null || rs.getColumnCount() == 0
					|| rs.getRowCount() == 0) {
				return null;
			}
		} catch (TableDataException e) {
			return null;
		}

		int[] rows = source.getRows(rs);

		Map source_rows_map = (Map) this.se.getCalculator().getAttribute(
				SheetEngine.BE_CC_ROWS_MAP);
		if (be_source != null) {
			be_source.setSourceDSName(name);
			be_source.setSourceResultSet(rs);
			// -----------------------------
			source_rows_map.put(be_source, rows);
		}
		SingleRowNameSpace singlerow_ssi = new SingleRowNameSpace(rs,
				-1, null);
		// The namespace is pushed before filtering because the filter condition is evaluated row
		// by row. Every return after this point must remove it.
		this.se.getCalculator().pushNameSpace(singlerow_ssi);
		if (nodes.length > 1) {
			rows = fn_source_filter(nodes[1], rows, singlerow_ssi,
					this.se.getCalculator());
			if (be_source != null) {
				source_rows_map.put(be_source, rows);
			}
			if (rows.length == 0) {
				this.se.getCalculator().removeNameSpace(singlerow_ssi);
				return null;
			}
		}
		return __fn__sort__(nodes, mark_type, be_source, rs, rows,
				singlerow_ssi);
	}

	private Object __fn__sort__(Node[] nodes, char mark_type,
			BoxElementSource be_source, DataModel rs, int[] rows,
			SingleRowNameSpace singlerow_ssi) {
		boolean needsort = false;
		boolean asc = true;
		// A third node turns on sorting. Only Boolean.TRUE means ascending, but if evaluation
		// throws, asc keeps its default of true.
		if (nodes.length > 2) {
			try {
				asc = Boolean.TRUE.equals(this.se.getCalculator().evalValue(
						nodes[2]));
			} catch (UtilEvalError e) {
				String message = "error happens at calculate formula" + "\n"
						+ "formula expression is " + nodes[2] + "\n"
						+ "error message is " + e.getMessage();
			}
			needsort = true;
		}
		if (nodes.length > 3) {
			// A sort key in nodes[3] replaces sorting by result values. The rows are reordered
			// through an index permutation that the comparator orders, and needsort is then
			// cleared so the values are not sorted again.
			FilterComparator fc = new FilterComparator(new Node[] { nodes[3] },
					new boolean[] { asc }, rows, this.se.getCalculator(),
					singlerow_ssi);
			Integer[] index = new Integer[rows.length];
			for (int i = 0, len = index.length; i < len; i++) {
				index[i] = i;
			}
			// Arrays.sort on an object array is a stable sort, so rows whose keys compare equal
			// keep their original order.
			java.util.Arrays.sort(index, fc);
			int[] new_rows = new int[rows.length];
			for (int i = 0, len = rows.length; i < len; i++) {
				new_rows[i] = rows[index[i]];
			}
			rows = new_rows;
			// -----------------------------
			needsort = false;
		}
		Object[] result = fn_cc_ex_result(nodes[0], rows, rs, singlerow_ssi,
				this.se.getCalculator());
		this.se.getCalculator().removeNameSpace(singlerow_ssi);
		return __fn__sort_result__(mark_type, be_source, rows, needsort, asc,
				result);
	}

	private Object __fn__sort_result__(char mark_type,
			BoxElementSource be_source, int[] rows, boolean needsort,
			boolean asc, Object[] result) {
		// Rows and results are permuted by the same index array so they stay aligned. Example:
		// rows [5,2,9] with results [b,a,c]. If the comparator orders the indices 1,0,2, the rows
		// become [2,5,9] and the results become [a,b,c].
		if (needsort) {
			ValueComparator vc = new ValueComparator(result, asc);
			int size = rows.length;
			Integer[] index = new Integer[size];
			for (int i = 0, len = index.length; i < len; i++) {
				index[i] = i;
			}
			java.util.Arrays.sort(index, vc);
			// -----------------------------
			int[] new_rows = new int[size];
			Object[] new_result = new Object[size];
			for (int i = 0; i < size; i++) {
				new_rows[i] = rows[index[i]];
				new_result[i] = result[index[i]];
			}
			// -----------------------------
			rows = new_rows;
			result = new_result;
		}
		// ------------------------------
		return __fn__distinct__(mark_type, be_source, rows, result);
	}

	private Object __fn__distinct__(char mark_type,
			BoxElementSource be_source, int[] rows, Object[] result) {
		// Only mark type 'G' uses the group-mark rebuild. Every other character takes the
		// single-mark rebuild.
		if ('G' == mark_type) {
			return SheetEngine.fn_gmark_rebuild_result(result, rows, be_source,
					this.se.getBoxFactory());
		}
		return SheetEngine.fn_smark_rebuild_result(result, rows, be_source,
				this.se.getBoxFactory());
	}

	public Object resolveColumnCount(String name, Node[] nodes) {
		// -----------------------------
		DataModel rs = this.se.__us_name2ResultSet(name);
		// -----------------------------
		try {
			// The count comes back boxed. A failure is logged and the count falls back to 0.
			return rs.getColumnCount();
		} catch (TableDataException e) {
			FRContext.getLogger().error(e.getMessage(), e);
			return 0;
		}
	}

	/**
	 * 取列名
	 */
	public Object resolveColumnName(String name, Node[] nodes) {
		if (nodes.length == 0 || nodes[0] == null) {
			return "";
		}
		Node node = nodes[0];
		Object node_o = null;
		try {
			node_o = this.se.getCalculator().evalValue(node);
		} catch (UtilEvalError e) {
			String message = "error happens at calculate formula" + "\n"
					+ "formula expression is " + node + "\n"
					+ "error message is " + e.getMessage();
			FRContext.getLogger().error(message, e);
		}
		// -----------------------------
		String column_value = null;
		// The index is 1-based in the formula. For example, 2 reads getColumnName(1), the second
		// column.
		if (node_o instanceof Number) {
			int column_index = ((Number) node_o).intValue() - 1;
			// -----------------------------
			DataModel rs = this.se.__us_name2ResultSet(name);
			try {
				column_value = rs.getColumnName(column_index);
			} catch (TableDataException e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}
		if (column_value == null) {
			// If the node did not give a number, failed to evaluate or named no column, the text
			// of the node itself is returned.
			column_value = node.toString();
		}
		return column_value;
	}

	private Object[] resolveRelationResultSet(String name,
			BoxElementSource be_source) {
		// The lookup tries three sources in order: the engine's own name handling first, then the
		// result set tied to the current box element, and finally a plain name lookup. Each later
		// source is tried only while objs[1] is still null.
		Object[] objs = this.se.dealWithDsName(name);
		name = (String) objs[0];
		// -----------------------------
		if (objs[1] == null) {
			objs[1] = this.se.cc_be_source_resultset(be_source, name);
		}
		// ----------------------------
		if (objs[1] == null) {
			objs[1] = this.se.__s_name2ResultSet(name);
		}
		return objs;
	}

	/**
	 * 取列值
	 */
	public Object resolveColumn(String name, Node[] nodes) {
		if (nodes.length < 1) {
			return null;
		}

		BoxElementSource be_source = this.se.last_cur_cc_BE();

		Object[] objs = resolveRelationResultSet(name, be_source);
		name = (String) objs[0];
		DataModel rs = (DataModel) objs[1];

		// -----------------------------
		int column_index = SheetEngine.fn_cc_column_index(nodes[0], rs, this.se
				.getCalculator());
		// -----------------------------
		PositionElement current_pe = this.se.current_cc_PE();
		int[] rows;
		// Rows come from the first source that applies. A RowsDataModel stored on the calculator
		// is used when it is this same model. Otherwise the rows depend on the current position
		// element: a box cell element, no element at all, or any other element treated as a box
		// element source.
		if (this.se.getCalculator().getAttribute(RowsDataModel.KEY) != null
				&& rs == this.se.getCalculator().getAttribute(
						RowsDataModel.KEY)) {
			RowsDataModel dataModel = (RowsDataModel) this.se.getCalculator()
					.getAttribute(RowsDataModel.KEY);
			rows = dataModel.getRows();
		} else if (current_pe instanceof BoxCellElement) {
			rows = SheetEngine.cc_ce_source((BoxCellElement) current_pe, rs);
		} else if (current_pe == null) {
			// With no current position element, the rows come from the model's row count. A null
			// model or a failure gives an empty row list.
			if (rs != null) {
				try {
					rows = IntList.getRangeFromCache(rs.getRowCount());
				} catch (TableDataException e) {
					FRContext.getLogger().error(e.getMessage(), e);
					rows = new int[0];
				}
			} else {
				rows = new int[0];
			}
		} else {
			rows = SheetEngine.cc_be_source((BoxElementSource) current_pe, rs);
		}
		Map source_rows_map = (Map) this.se.getCalculator().getAttribute(
				SheetEngine.BE_CC_ROWS_MAP);
		// be_source may be null when there is no current box element.
		if (be_source != null) {
			be_source.setSourceDSName(name);
			be_source.setSourceResultSet(rs);
			// -----------------------------
			source_rows_map.put(be_source, rows);
		}
		// There is one value per selected row, read at the column resolved from nodes[0], in row
		// order.
		Object[] column_value = new Object[rows.length];

		for (int i = 0, len = column_value.length; i < len; i++) {
			column_value[i] = DataCoreUtils.getTableDataValue(rs, rows[i],
					column_index);
		}
		return SheetEngine.fn_smark_rebuild_result(column_value, rows,
				be_source, this.se.getBoxFactory());
	}

	/**
	 * 取值
	 */
	public Object resolveValue(String name, Node[] nodes) {
		if (nodes.length < 2) {
			return null;
		}
		// -----------------------------
		DataModel rs = this.se.__us_name2ResultSet(name);
		// -----------------------------
		Node row_node = nodes[0];
		Node column_node = nodes[1];
		// -----------------------------
		int row_index = Integer.MIN_VALUE;
		try {
			if (row_node != null) {
				Object row_value = this.se.getCalculator()
						.evalValue(row_node);
				if (row_value instanceof Number) {
					row_index = ((Number) row_value).intValue() - 1;
				}
			}
		} catch (UtilEvalError e) {
			String message = "error happens at calculate formula" + "\n"
					+ "formula expression is " + row_node + "\n"
					+ "error message is " + e.getMessage();
			FRContext.getLogger().error(message, e);
		}
		// -----------------------------
		int column_index = SheetEngine.fn_cc_column_index(column_node, rs,
				this.se.getCalculator());
		// -----------------------------
		return DataCoreUtils.getTableDataValue(rs, row_index, column_index);
	}
}
