/*
 * Runs the element cases of a form as one sequence. The constructor registers each case by widget
 * name and sizes the per-case lists to the case count. executeWorkBook creates a fresh execution
 * context and builds one SheetEngine per case. The inherited next/getExecutor/execute loop then
 * drives the engines, and the context's result is returned before the context is dropped.
 * executeNamed marks cases whose names were not asked for before it runs. With a null form,
 * neither entry point does anything and both return null.
 */
package com.fr.report.core.sequence.workbook;

import com.fr.cache.list.IntList;
import com.fr.data.TableDataSource;
import com.fr.form.FormProvider;
import com.fr.form.ui.ElementCaseEditorProvider;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.parser.BlockIntervalLiteral;
import com.fr.report.core.engine.SheetEngine;
import com.fr.report.core.sheet.SequenceExecutor;
import com.fr.report.core.sheet.SheetExecutor;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.worksheet.FormElementCase;
import com.fr.stable.ActorFactory;
import com.fr.stable.ListMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class WorkBookSequenceExecutor extends SequenceExecutor {

	private FormProvider formProvider;

	public WorkBookSequenceExecutor(FormProvider form, Map<String, Object> someMap) {
		// With a null form the bookkeeping lists stay unset; both entry points check formProvider
		// first.
		if (form != null) {
			ElementCaseEditorProvider[] elementCaseCollection = form.getElementCases();
			int size = elementCaseCollection.length;
			this.nameListMap = new ListMap(size);
			this.executed_mark = new IntList(size);
			this.executor_list = new ArrayList(size);
			this.exe_info_list = new ArrayList(size);
			this.exe_start_time_list = new ArrayList(size);
			for (int i = 0; i < size; i++) {
				nameListMap.put(elementCaseCollection[i].getWidgetName(), elementCaseCollection[i].getElementCase());
				executed_mark.add(0);
				executor_list.add(null);
				// Each case gets an int array with one slot per case.
				exe_info_list.add(new int[size]);
				exe_start_time_list.add(null);
			}
		}
		this.formProvider = form;
		this.parameterMap = someMap;
	}

	public ResultWorkBook executeNamed(String[] nameAry) {
		if (formProvider == null) {
			return null;
		}
		ElementCaseEditorProvider[] elementCaseCollection = formProvider.getElementCases();
		java.util.Set set = new HashSet(Arrays.asList(nameAry));
		int size = elementCaseCollection.length;
		for (int i = 0; i < size; i++) {
			if (!set.contains(elementCaseCollection[i].getWidgetName())) {
				// Cases not asked for get mark 1, while named ones keep the 0 from the
				// constructor; the marks are not cleared here, so they stay on this executor.
				executed_mark.set(i, 1);
			}
		}
		return executeWorkBook();
	}

	public ResultWorkBook executeWorkBook() {
		if (formProvider == null) {
			return null;
		}
		executionContext = new WorkBookExecutionContext(formProvider, parameterMap, executor_list.size());
		runExecutors();
		try {
			return executionContext.getResult();
		} finally {
			executionContext = null;
		}
	}

	protected void runExecutors() {
		int totalSheet = nameListMap.size();
		for (int i = 0; i < totalSheet; i++) {
			FormElementCase form = (FormElementCase) nameListMap.getByIndex(i);
			// current_index must point at the case being handled, because
			// addExecutor4Result(executor, start_time) stores its result under that index.
			current_index = i;//设置成当前下标
			SheetEngine executor = new SheetEngine(form, parameterMap, this, (TableDataSource) formProvider);
			// Every engine is created before the loop starts, so the loop can fetch any case's
			// executor by index.
			executor_list.set(current_index, executor);
		}
		while (next()) {
			SheetExecutor executor = getExecutor();
			execute(executor);
		}
	}

	protected long execute4Expand(SheetExecutor executor) {
		return executor.execute4Expand(ActorFactory.getActor("elementcase"));
	}

	protected void addExecutor4Result(SheetExecutor executor, long start_time) {
		executionContext.putResult(current_index, executor.execute4FormElementCase(ActorFactory.getActor("elementcase"), start_time));
	}

	protected void addExecutor4Result(int index) {
		SheetExecutor executor = (SheetExecutor) executor_list.get(index);
		// Unboxes the start time stored for this index; the constructor puts null there, so a
		// start time must have been recorded before this call.
		executionContext.putResult(index, executor.execute4FormElementCase(ActorFactory.getActor("elementcase"), ((Long) exe_start_time_list.get(index)).longValue()));
	}

	public TemplateElementCase getTemplateByIndex(int index) {
		return (TemplateElementCase) nameListMap.getByIndex(index);
	}

	public ResultElementCase getResultByIndex(int index) {
		return (ResultElementCase) executionContext.results.get(index);
	}

	protected String getLiteralName(List literalList, int index) {
		// Each entry in the list must be a BlockIntervalLiteral; its block name is returned.
		return ((BlockIntervalLiteral) literalList.get(index)).getBlockName();
	}

	private WorkBookExecutionContext executionContext;
}
