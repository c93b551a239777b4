/*
 * Recalculates a result sheet after a cell's value or formula changes. It keeps a per-sheet map
 * from packed column-row keys to RelationGroup objects that record which cells depend on which.
 * recalculateCertainCell first drops the edited cell's old relations. It then evaluates any new
 * formula under RecalRelationNameSpace, which records fresh relations as ranges are resolved, and
 * stores the value. makeCellList then nulls and re-evaluates every cell that depends on it
 * directly or transitively, possibly on other sheets of the book. ReCalculateNameSpace supplies
 * range and dataset values during that pass and computes stale cells on demand, while a shared
 * list of cells under evaluation turns a cyclic dependency into DeathCycleException.
 */
package com.fr.report.worksheet;

import com.fr.base.BaseFormula;
import com.fr.base.FRContext;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.ResultFormula;
import com.fr.base.present.Present;
import com.fr.cache.Attachment;
import com.fr.data.TableDataSource;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.main.FineBook;
import com.fr.parser.DatasetFunctionCall;
import com.fr.parser.SheetIntervalLiteral;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.core.engine.SheetEngine;
import com.fr.report.core.engine.RelationGroup;
import com.fr.report.core.engine.RangeHelper;
import com.fr.report.core.data.SEDataSetFunction;
import com.fr.report.core.reserve.RelationElem;
import com.fr.report.report.ECReport;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.Constants;
import com.fr.stable.DeathCycleException;
import com.fr.stable.FormulaProvider;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.collections.map.LongMap;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.xml.FRFile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 可执行的结果workSheet
 */
public abstract class CalculatableResWorkSheet extends AbstractResECWorkSheet implements CalculatableReport {
	/**
	 * Returns null for a null position; otherwise the lookup uses the same packed long key that
	 * RecalRelationNameSpace stores groups under.
	 */
	public RelationGroup getFormulaRelation(ColumnRow cr){
		if(cr == null) return null;
		
		return getFormulaRelation(cr.toLongValue());
	}

	/**
	 * Null means no relation has been recorded for that cell on this sheet; the cast assumes the
	 * map holds only RelationGroup values.
	 */
	public RelationGroup getFormulaRelation(long cr) {
		return (RelationGroup) getRelationMap().get(cr);
	}

	/**
	 * Holds this sheet's RelationGroup per packed column-row key. RecalRelationNameSpace adds
	 * entries to it, and for a range on another sheet it writes into that sheet's map through this
	 * method, so every sheet reached by a relation must be a CalculatableResWorkSheet.
	 */
	protected abstract LongMap getRelationMap();

	/**
	 * Index of this sheet in the book; it tags the RelationElem entries built here and is the
	 * sheet that unqualified ranges resolve against first.
	 */
	protected abstract int getCurrentSheetIndex();

	/**
	 * A result below zero means no sheet has that name, and a sheet-qualified range then resolves
	 * to null.
	 */
	protected abstract int getReportIndexBySheetName(String sheetName);

    /**
     * Called before a cell's value is replaced, from both setCellValue and dealWithNewValue.
     */
    protected abstract void dealWithValue4Recal(CellElement ce);

	/**
	 * May be null; dataset function calls on this sheet are then left unresolved.
	 */
	public abstract SheetEngine getSE();

	/**
	 * A value put into a cell from outside (stashed, offline or imported data) keeps the value the cell had,
	 * as an edit does, so that a submit sees the change.
	 */
	public void setCellValue(int column, int row, Object value) {
		CellElement ce = getCellElement(column, row);
		// When no cell exists at that position, the value is stored without this step.
		if (ce != null) {
			dealWithValue4Recal(ce);
		}
		super.setCellValue(column, row, value);
	}

	/**
	 * 计算所有跟这个单元格有关系的单元格的值
	 * 
	 * @param cr
	 *            需要重新计算的单元格
	 * @param value
	 *            单元格的值
	 * @param parameters
	 *            参数列表
	 * @return 需要重新计算的单元格
	 * @throws Exception
	 *             如果被计算出死循环，将抛出DeathCycleException
	 */
	public List recalculateCertainCell(ColumnRow cr, Object value, Map parameters) throws Exception {
		CellElement ce = getCellElement(cr.getColumn(), cr.getRow());
		RelationGroup group = getFormulaRelation(cr);
		int sheetIndex = getCurrentSheetIndex();

		// A missing cell yields null, meaning nothing was recalculated; the group and sheet index
		// fetched above go unused in that case.
		if(ce == null) return null;
		if(ce.getValue() instanceof ResultFormula) {
			ResultFormula formula = (ResultFormula) ce.getValue();

			// Re-entering the same formula text is a no-op: a cell holding =A1*2 that is given
			// =A1*2 again returns null before any relation or value is touched.
			if (value instanceof BaseFormula && cellFormulaNotChange(formula, (BaseFormula) value)) {
				return null;
			}

			// Runs only when the cell held a formula, because only then can it have recorded
			// precedents whose dependent lists still name it.
			refreshDependRelation(ce, group, sheetIndex);
		}

		Calculator c = Calculator.createCalculator();
		c.setAttribute(FineBook.KEY, getBook());
		c.setAttribute(TableDataSource.KEY, getBook());
		// Parameters are pushed first and the recalculation namespace after them.
		c.pushNameSpace(ParameterMapNameSpace.create(parameters));

		// Holds the cells whose formulas are being evaluated; this namespace and the new-value
		// step share it, and a stale cell met again while still in it raises DeathCycleException.
		List executingCCList = new ArrayList();
		ReCalculateNameSpace space = new ReCalculateNameSpace(sheetIndex, executingCCList);

		c.pushNameSpace(space);

		// Evaluates and stores the new value before any dependent is touched, so their
		// re-evaluation reads it; the result is true only when the value was a formula.
		boolean dealValue = dealWithNewValue(ce, value, sheetIndex, cr, c, executingCCList);

		// Example: with B1 =A1*2 and C1 =B1+1, editing A1 returns elements for B1 and C1, with A1
		// appended last when the new value was a formula.
		return makeCellList(group, ce, executingCCList, c, dealValue, sheetIndex, space);
	}
	
	/**
	 * 判断单元格公式是否改变。
	 *
	 * @param formulaInCellElement 当前单元格值中的公式。
	 * @param formulaProvider 刚刚传过来的表达式。
	 *
	 * @return 如果没有改变返回true。
	 */
	private boolean cellFormulaNotChange(ResultFormula formulaInCellElement, FormulaProvider formulaProvider) {
		if (formulaProvider instanceof ResultFormula) {
			return ComparatorUtils.equals(formulaInCellElement.getTransferContent(), ((ResultFormula) formulaProvider).getTransferContent());
		}

		return ComparatorUtils.equals(formulaInCellElement.getTransferContent(), formulaProvider.getContent());
	}

	/**
	 * 重新计算所有跟这个单元格有关系的单元格的值
	 *
	 * @param cr
	 *            需要重新计算的单元格
	 * @param parameters
	 *            参数列表
	 * @return 需要重新计算的单元格
	 * @throws Exception
	 *             如果被计算出死循环，将抛出DeathCycleException
	 */
	public List fireCellValueChange(ColumnRow cr, Map parameters) throws Exception {
		CellElement ce = getCellElement(cr.getColumn(), cr.getRow());
		RelationGroup group = getFormulaRelation(cr);
		int sheetIndex = getCurrentSheetIndex();
		boolean dealValue = false;

		Calculator c = Calculator.createCalculator();
		c.setAttribute(FineBook.KEY, getBook());
		c.setAttribute(TableDataSource.KEY, getBook());
		c.pushNameSpace(ParameterMapNameSpace.create(parameters));

		List executingCCList = new ArrayList();
		ReCalculateNameSpace space = new ReCalculateNameSpace(sheetIndex, executingCCList);

		c.pushNameSpace(space);

		// dealValue stays false, so the changed cell itself is left out of the result and only its
		// dependents are cleared and re-evaluated. makeCellList gets a fresh list for its own
		// cycle check, while the namespace keeps executingCCList.
		return makeCellList(group, ce, new ArrayList(), c, dealValue, sheetIndex, space);
	}

	/**
	 * 刷新被依赖关系
	 * 
	 * @param ce
	 *            单元格
	 * @param group
	 *            单元格组
	 * @param sheetIndex
	 *            表索引
	 */
	private void refreshDependRelation(CellElement ce, RelationGroup group, int sheetIndex) {
		if (group != null) {
			// Each element names a cell on some sheet, and this cell is taken out of that cell's
			// dependents. This group is then emptied, so the new formula starts with no recorded
			// relations.
			Set rePreciList = group.getDependentSet();

			if (rePreciList != null) {
				RelationElem oldElem = new RelationElem(sheetIndex, ce);
				Iterator it = rePreciList.iterator();
				while (it.hasNext()) {
					RelationElem obj = (RelationElem) it.next();
					// A precedent may be on another sheet, so its group is fetched from that
					// sheet's relation map.
					CalculatableReport rpt = (CalculatableReport) getBook().getReport(obj.getSheetIndex());
					RelationGroup pidm = rpt.getFormulaRelation(ColumnRow.toLongValue(obj.getCell().getColumn(),
							obj.getCell().getRow()));

					pidm.getDependentList().remove(oldElem);
				}

				group.clear();
			}
		}
	}

	/**
	 * 处理新值
	 * 
	 * @param ce
	 *            单元格
	 * @param value
	 *            值
	 * @param sheetIndex
	 *            当前索引
	 * @param cr
	 *            单元格名称
	 * @param c
	 *            计算器
	 * @param executingCCList
	 *            循环计算列表
	 * @return 是否含有计算新值
	 * @throws Exception
	 *             如果被计算出死循环，将抛出DeathCycleException
	 */
	private boolean dealWithNewValue(CellElement ce, Object value, int sheetIndex, ColumnRow cr, Calculator c,
			List executingCCList) throws Exception {
		boolean dealValue = false;

        if (value instanceof FormulaProvider) {
            FormulaProvider formula = (FormulaProvider) value;

            // Ranges resolved while the new formula runs are recorded as this cell's precedents,
            // and this cell as their dependent, rebuilding the relations that
            // refreshDependRelation cleared.
            RecalRelationNameSpace recalNameSpace = new RecalRelationNameSpace(sheetIndex, cr, ce);
            c.pushNameSpace(recalNameSpace);

            // Marks the cell as being evaluated so the shared cycle check can see it.
            executingCCList.add(ce);
            try {
                formula.setResult(formula.evalValue(c));
            } finally {
                // The relation namespace is removed even if evaluation throws, so the calculator
                // passed on to makeCellList stops recording relations for this cell.
                c.removeNameSpace(recalNameSpace);
            }
            executingCCList.remove(ce);

            dealValue = true;
        }

        // Runs for every value, formula or not, before setValue replaces the old one.
        dealWithValue4Recal(ce);

        if (value instanceof Attachment) {
            // 处理单元格中的附件
            Attachment f = (Attachment) value;
            // An uploaded attachment is stored as an FRFile built from its type, name and bytes
            // instead of as the attachment object.
            value = new FRFile(f.getType(), f.getFilename(), f.getBytes());
        }

		// For a formula, the stored value is the provider itself, now carrying its evaluated
		// result.
		ce.setValue(value);

		return dealValue;
	}

	/**
	 * 新建单元格组
	 * 
	 * @param group
	 *            单元格组
	 * @param ce
	 *            当前需计算的单元格
	 * @param executingCCList
	 *            循环计算列表
	 * @param c
	 *            计算器
	 * @param dealValue
	 *            是否计算新值
	 * @param sheetIndex
	 *            当前表
	 * @param space
	 *            命名空间
	 * @return 结果组
	 * @throws Exception
	 *             如果被计算出死循环，将抛出DeathCycleException
	 */
	private List makeCellList(RelationGroup group, CellElement ce, List executingCCList, Calculator c,
			boolean dealValue, int sheetIndex, ReCalculateNameSpace space) throws Exception {
		List changedSet = new ArrayList();
		ResultFormula formula = null;
		CellElement dependentCE = null;

		// Fills changedSet with every direct and transitive dependent, each once, and nulls their
		// results; a null result is what marks a cell as still to be recomputed below.
		clearFormulaResult(group, changedSet);
		for (int i = 0, len = changedSet.size(); i < len; i++) {
			RelationElem el = (RelationElem) changedSet.get(i);
			dependentCE = el.getCell();
			if(dependentCE.getValue() instanceof ResultFormula)
			    formula = (ResultFormula) dependentCE.getValue();

			// A result that is already set means the cell was computed on demand while an earlier
			// entry was evaluated, so it is not evaluated twice. A cell already in executingCCList
			// at this point closes a cycle, and it is appended once more so the exception message
			// shows the loop.
			if (formula != null && formula.getResult() == null) {
				// 如果命名空间中包含有当前计算的单元格，说明出现了死循环
				if(executingCCList.contains(dependentCE)) {
					executingCCList.add(dependentCE);
					throw new DeathCycleException("Death cycle exists when calculate cells: " + executingCCList);
				}

				executingCCList.add(dependentCE);
				// Ranges in the formula resolve against the dependent's own sheet, which can
				// differ from the edited cell's sheet.
				space.cur_sheet_index = el.getSheetIndex();
				String transferContent = formula.getTransferContent();

				// An empty transfer content, or a bare "=", falls back to the formula's content.
				if (StringUtils.isEmpty(transferContent) || ComparatorUtils.equals(transferContent, "=")) {
					transferContent = formula.getContent();
				}

				// Order example: B1 and C1 read A1, and D1 reads both. changedSet is then B1, D1,
				// C1; evaluating D1 computes C1 on demand through the namespace, so C1 is skipped
				// when its turn comes.
				formula.setResult(c.evalValue(transferContent));

                if (dependentCE instanceof WriteCellElement) {
                    // 数据库的单元格，取出值后，原始值 oriValue不应该是null了
                    WriteCellElement wce = (WriteCellElement) dependentCE;
                    // Once a value has been computed, a write cell's original-value marker moves
                    // from INIT_NULL to INIT_NOT_NULL; other markers are left as they are.
                    if (wce.getOriValue() == Constants.INIT_NULL) {
                        wce.setOriValue(Constants.INIT_NOT_NULL);
                    }

                    // 更新后，要重新计算present
                    reCalPresent(c, formula.getResult(), wce);
                }

				executingCCList.remove(dependentCE);
			}
		}

		// The edited cell is appended last, and only when a new formula was evaluated.
		if (dealValue) {
			changedSet.add(new RelationElem(sheetIndex, ce));
		}

		return changedSet;
	}

    /**
     * 更新单元格的展示值。单元格的值改变、关系刷新后，在这里重新计算显示的值。
     * @param c 计算器
     * @param value 重新计算出来的值
     * @param wce 单元格
     */
    private void reCalPresent(Calculator c, Object value, WriteCellElement wce) {
        // A write cell without a Present keeps its present value unchanged.
        Present pre = wce.getPresent();
        if (pre == null) {
            return;
        }
        Object pVal = pre.present(value, c);
        wce.setPresentValue(pVal);
    }

	/**
	 * 当重新计算一个单元格时，依赖它的单元格的值都应重新计算，即当前单元格的依赖列表的值都应该设为null
	 * 
	 * @param group
	 *            需要计算的单元格组
	 * @param changedSet
	 *            将被更改的存储集合
	 */
	private void clearFormulaResult(RelationGroup group, List changedSet) {
		// group为null，直接返回
		if (group == null) {
			return;
		}

		List dependentList = group.getDependentList();

		if (dependentList == null) {
			return;
		}
		// Depth-first: each dependent is recorded and cleared, and its own dependents, possibly on
		// another sheet, are visited before the next sibling.
		for (int i = 0, len = dependentList.size(); i < len; i++) {
			RelationElem el = (RelationElem) dependentList.get(i);
			// Skipping elements already collected keeps each cell once and stops the recursion
			// from looping when the relations form a cycle.
			if (changedSet.contains(el)) {
				continue;
			}

			changedSet.add(el);

			CellElement ce = el.getCell();
			if (ce.getValue() instanceof ResultFormula) {
				// clear the result of the created.
				((ResultFormula) ce.getValue()).setResult(null);
			}

			CalculatableReport report = (CalculatableReport) getBook().getReport(el.getSheetIndex());
			RelationGroup tmp = report.getFormulaRelation(ColumnRow.toLongValue(ce.getColumn(), ce.getRow()));
			if (tmp != null) {
				clearFormulaResult(tmp, changedSet);
			}
		}
	}

	/**
	 * 关系命名空间，返回值是自身值。
	 *
	 * 主要是负责计算ColumnRowRange，DatasetFunction等和关系相关的内容。
	 * 
	 * @see com.fr.stable.script.AbstractNameSpace
	 */
	private abstract class RelationNameSpace extends AbstractNameSpace {
		/**
		 * The sheet that unqualified ranges and dataset calls resolve against; subclasses change
		 * it while evaluating cells of other sheets.
		 */
		protected int cur_sheet_index;

		protected RelationNameSpace(int cur_sheet_index) {
			this.cur_sheet_index = cur_sheet_index;
		}

        /**
         * 解析单元格区域、跨sheet单元格区域以及数据集函数
         * @param name 变量名
         * @param provider 解析器
         *
         * @return 变量的值。
         */
        public Object getVariable(Object name, CalculatorProvider provider) {
            // Only these three kinds of names are handled. Any other name, and a sheet-qualified
            // name whose atom is not a range, yields null.
            if (name instanceof ColumnRowRange) {
                // 计算CRR
                return resolveCRR(cur_sheet_index, (ColumnRowRange) name, provider);
            } else if (name instanceof SheetIntervalLiteral) {
                SheetIntervalLiteral intervalLiteral = (SheetIntervalLiteral) name;
                if (intervalLiteral.getSheetAtom() instanceof ColumnRowRange) {
                    // 计算sheet!CRR
                    int sheetIndex = getReportIndexBySheetName(intervalLiteral.getSheetName());
                    if (sheetIndex > -1) {
                        return resolveCRR(sheetIndex, (ColumnRowRange) intervalLiteral.getSheetAtom(), provider);
                    }
                }
            } else if (name instanceof DatasetFunctionCall) {
                // Dataset calls use the engine of the sheet given by cur_sheet_index, and only
                // when that sheet is a CalculatableResWorkSheet with an engine.
                ECReport report = (ECReport) getBook().getReport(cur_sheet_index);
                if(report instanceof CalculatableResWorkSheet) {
                    SheetEngine se = ((CalculatableResWorkSheet) report).getSE();
                    // 计算SQL
                    if (se != null) {
                        SEDataSetFunction df = new SEDataSetFunction(se);
                        // 先直接解析，没有结果的话再用当前sheet解析
                        Object value = df.resolveDatasetFunction((DatasetFunctionCall) name);
                        // A null from direct resolution is retried with this namespace pushed onto
                        // the engine's current calculator, and then removed again.
                        return value != null ? value : resolveWithCurrentSheet(se, df, name);
                    }
                }
            }

            return null;
        }

        /**
		 * 返回ColumnRowRange的值。
		 *
		 * @param sheetIndex 表索引
		 * @param crr 单元格或单元格区域
		 * @param parent 列表计算器
		 *
		 * @return 单元格或单元格区域的值
		 */
		protected abstract Object resolveCRR(int sheetIndex, ColumnRowRange crr, CalculatorProvider parent);

        /**
         * 用当前Sheet的计算器来解析数据集函数。
         * @param se 当前sheet
         * @param df sql解析器
         * @param value SQL
         *
         * @return 解析结果
         */
        private Object resolveWithCurrentSheet(SheetEngine se, SEDataSetFunction df, Object value) {
            Calculator calc = se.getCurrentCalculator();
            calc.pushNameSpace(this);
            Object result = df.resolveDatasetFunction((DatasetFunctionCall)value);
            calc.removeNameSpace(this);
            return result;
        }

    }

	/**
	 * 重新计算命名空间
	 * 
	 */
	private class ReCalculateNameSpace extends RelationNameSpace {

		/**
		 * The same list the outer recalculation uses, holding the cells whose formulas are being
		 * evaluated; cycle detection depends on it being shared.
		 */
		private List executing_cc_list;

		private ReCalculateNameSpace(int cur_sheet_index, List executing_cc_list) {
			super(cur_sheet_index);

			this.executing_cc_list = executing_cc_list;
		}

		/**
		 * 保存计算值
		 * 
		 * @param sheetIndex
		 *            表索引
		 * @param crr
		 *            单元格或单元格区域
		 * @param parent
		 *            计算器
		 * @return 计算值
		 */
		@Override
		protected Object resolveCRR(int sheetIndex, ColumnRowRange crr, CalculatorProvider parent) {
			if(crr == null) return null;

			int[] intervals = RangeHelper.intervals(crr);
			// A first interval of Integer.MAX_VALUE means RangeHelper found no usable bounds, and
			// the reference resolves to null rather than Primitive.NULL.
			if (intervals[0] == Integer.MAX_VALUE) {
				return null;
			}

			ECReport report = (ECReport) getBook().getReport(sheetIndex);

			Iterator it = report.intersect(intervals[0], intervals[1], intervals[2], intervals[3]); //所有相交单元格
			List ceList = new ArrayList();
			// ceList receives cell values, not cells.
			resolveByCell(it, parent, sheetIndex, ceList);

			Object result;
			// No existing cells give Primitive.NULL, one gives its bare value, and several give an
			// FArray in iteration order; for example, A1:A3 holding 1, an empty cell and 3 yields
			// an FArray of 1 and 3.
			if (ceList.isEmpty()) {
				result = Primitive.NULL;
			} else if (ceList.size() == 1) {
				// 只有一个，直接用叶子节点好了
				result = ceList.get(0);
			} else {
				result = new FArray(ceList);
			}
			// A single cell whose value is null is also turned into Primitive.NULL.
			return result == null ? Primitive.NULL : result;
		}

		/**
		 * 通过单元格获取CRR
		 * 
		 * @param it
		 *            所有相交单元格
		 * @param parent
		 *            计算器
		 * @param cur_sheet_index
		 *            当前表索引
		 * @param executingCCList
		 *            结果列表
		 */
		private void resolveByCell(Iterator it, CalculatorProvider parent, int cur_sheet_index, List executingCCList) {
			// 计算所有相交单元格
			while (it.hasNext()) {
				CellElement ce = (CellElement) it.next();
				
				if (!ce.isExist()) {
					// 当前cell是空单元格时，不要加到上层去。
					continue;
				}
				
				Object value = ce.getValue();

				if (value instanceof ResultFormula) {
					ResultFormula formula = (ResultFormula) value;

					// A null result means clearFormulaResult left the cell stale, so it is
					// computed now, before its value is read.
					if (formula.getResult() == null) {
						// Meeting a stale cell that is already being evaluated means a cycle; it
						// is appended again so the message ends with the repeated cell.
						if (executing_cc_list.contains(ce)) {
							executing_cc_list.add(ce);
							throw new DeathCycleException("Death cycle exists when calculate cells: "
									+ executing_cc_list);
						}

						executing_cc_list.add(ce);
						// cur_sheet_index switches to the range's sheet while that formula runs,
						// so the formula's own unqualified references resolve on its sheet, and it
						// is restored afterwards.
						int savedd_sheet_id = this.cur_sheet_index;
						this.cur_sheet_index = cur_sheet_index;
						try {
							formula.setResult(parent.evalValue(formula.getTransferContent()));
						} catch (UtilEvalError e) {
							FRContext.getLogger().error(e.getMessage(), e);
							// An evaluation error is logged and rethrown unchecked, since
							// getVariable declares no checked exception.
							throw new RuntimeException(e.getMessage());
						}
						executing_cc_list.remove(ce);
						this.cur_sheet_index = savedd_sheet_id;
					}

					// The fourth parameter, though named executingCCList, is the caller's value
					// list, not the shared cycle list.
					executingCCList.add(formula.getResult());
				} else {
					executingCCList.add(value);
				}
			}
		}
	}

	/**
	 * 重新刷新关系时使用的命名空间，返回值是自身值。
	 *
	 * 主要是负责计算ColumnRowRange，DatasetFunction等和关系相关的内容。
	 *
	 * @see com.fr.stable.script.AbstractNameSpace
	 */
	protected class RecalRelationNameSpace extends RelationNameSpace {
		/**
		 * cur_cr and cur_ce name the formula cell whose relations are being rebuilt. cur_cr must
		 * be set before any range is resolved, since cellFormulaRelation is created only from it.
		 */
		private ColumnRow cur_cr;
		/**
		 * Looked up or created once, on the first range resolved, and then reused for every later
		 * range of the same formula.
		 */
		private RelationGroup cellFormulaRelation = null;
		private CellElement cur_ce;

		public RecalRelationNameSpace(int cur_sheet_index) {
			super(cur_sheet_index);
		}

		private RecalRelationNameSpace(int cur_sheet_index, ColumnRow cur_cr, CellElement cur_ce) {
			super(cur_sheet_index);
			this.cur_cr = cur_cr;
			this.cur_ce = cur_ce;
		}

		public void setCurCR(ColumnRow cur_cr) {
			this.cur_cr = cur_cr;
		}

		public void setCurCE(CellElement cur_ce) {
			this.cur_ce = cur_ce;
		}

        @Override
        protected Object resolveCRR(int sheetIndex, ColumnRowRange crr, CalculatorProvider parent) {
        	if(crr == null) return null;
        	
            if (cellFormulaRelation == null && cur_cr != null) {
                long tempColRow = cur_cr.toLongValue();

                cellFormulaRelation = getFormulaRelation(tempColRow);
                if (cellFormulaRelation == null) {
                    cellFormulaRelation = new RelationGroup();
                    // A cell with no group yet gets a new one registered in this sheet's map.
                    getRelationMap().put(tempColRow, cellFormulaRelation);
                }
            }

            int[] intervals = RangeHelper.intervals(crr);
            if (intervals[0] == Integer.MAX_VALUE) {
                return null;
            }

            ECReport report = (ECReport) getBook().getReport(sheetIndex);

            Iterator it = report.intersect(intervals[0], intervals[1], intervals[2], intervals[3]);
            // Dependents are written into the map of the sheet that owns the range, which may
            // differ from this sheet.
            LongMap relationMap = ((CalculatableResWorkSheet) report).getRelationMap();
            while (it.hasNext()) {
                CellElement ce = (CellElement) it.next();
				
				if (!ce.isExist()) {
					// 当前cell是空单元格时，不要加到上层去。
					continue;
				}

                // Each existing cell in the range becomes a precedent of the formula cell, and the
                // formula cell, tagged with cur_sheet_index, becomes that cell's dependent.
                cellFormulaRelation.addPrecedent(ce, sheetIndex);

                long dependentCell = ColumnRow.toLongValue(ce.getColumn(), ce.getRow());

                RelationGroup tmpRelation = (RelationGroup) relationMap.get(dependentCell);
                if (tmpRelation == null) {
                    tmpRelation = new RelationGroup();
                    relationMap.put(dependentCell, tmpRelation);
                }
                tmpRelation.addDependent(cur_ce, cur_sheet_index);
            }

            // This namespace only records relations and supplies no range value itself.
            return null;
        }
    }

}
