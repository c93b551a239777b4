/*
 * Runs one chart block of a poly sheet in two steps. The constructor finds the sheet's name in its
 * book and builds a calculator that holds the book as table data and the parameters as a
 * namespace. execute4Expand lets the sequence executor order the chart's datasets, then pushes a
 * sheet-engine namespace. execute4Poly builds the painter, turns it into a result block through
 * the actor, and then releases all state. execute4Poly needs the start time that execute4Expand
 * returns.
 */
package com.fr.report.core.block;

import com.fr.base.FRContext;
import com.fr.base.chart.BaseChartPainter;
import com.fr.data.TableDataSource;
import com.fr.general.Inter;
import com.fr.report.block.ResultBlock;
import com.fr.report.core.sequence.ExecutorNameSpace;
import com.fr.report.core.engine.SheetEngine;
import com.fr.report.core.reserve.ExecuteParameterMapNameSpace;
import com.fr.report.core.sheet.SheetExecutor;
import com.fr.report.poly.PolyChartBlock;
import com.fr.report.poly.ResultChartBlock;
import com.fr.report.report.Report;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.fun.Actor;
import com.fr.script.Calculator;

import java.util.List;
import java.util.Map;

/**
 * 用于执行附属于表单和模板的复杂图块
 *
 */
public class ChartBlockExecutor extends SheetExecutor {
    protected PolyChartBlock tplBlock;      //模板中图表块
    protected BlockSequenceExecutor bsExecuter;  //图表块执行器
    protected String reportName;
    private TemplateReport report;				//图表块所在WorkSheet

    public ChartBlockExecutor(TemplateReport report, PolyChartBlock tplBlock, Map parameter, BlockSequenceExecutor bsExecuter) {
        super(parameter);

        // The sheet is matched by identity (==) against each sheet of its book, and the first
        // match gives its name.
        for (int i = 0; i < report.getBook().getReportCount(); i++) {
            if (report.getBook().getReport(i) == report) {
                reportName = report.getBook().getReportName(i);
                break;
            }
        }
        // If the sheet is not found in its book, its hash code as text becomes the name, so
        // reportName is never null when painter IDs are built.
        if (reportName == null) {
            reportName = "" + report.hashCode();
        }
        this.report = report;

        this.tplBlock = tplBlock;
        this.bsExecuter = bsExecuter;

        // 创建计算器，并压入参数NameSpace
        this.calculator = Calculator.createCalculator();
        calculator.setAttribute(TableDataSource.KEY, report.getBook());
        // The parameter namespace is pushed first; execute4Expand later pushes the executor
        // namespace on top of it.
        calculator.pushNameSpace(ExecuteParameterMapNameSpace.create(parameter));
    }

    public long execute4Expand(Actor actor) {
        long start_time = System.currentTimeMillis();

        //处理图表数据集定义的执行顺序
        List execute_sequence = tplBlock.getChartCollection().buidExecuteSequenceList(calculator);
        // If either the sequence list or the sequence executor is null, ordering is skipped and
        // the chart runs on its own.
        if (execute_sequence != null && bsExecuter != null) {
            bsExecuter.checkTargetExecuteSequence(execute_sequence, this);
        }

		// 将所在报表放入计算器
		calculator.setAttribute(Report.KEY, this.report);

		// Report.KEY is set before this engine's namespace is pushed, so the calculator carries
		// both from here on.
		SheetEngine se = new SheetEngine(report, null, parameterMap, bsExecuter);
		calculator.pushNameSpace(new ExecutorNameSpace(se));

        return start_time;
    }

    /**
     * 使用图块数据和模板中获取的数据计算公式，再创建Painter
     *
     * @param actor 传入包装好的数据和painter
     */
    public ResultBlock execute4Poly(Actor actor, long start_time) {
        BaseChartPainter painter = tplBlock.getChartCollection().
                createChartPainterJustTableDataAndDealFormual(calculator, 300, 400);
        // The ID is the sheet name followed by the block name; for example, sheet "Sheet1" and
        // block "chart1" give "Sheet1chart1".
        painter.setID(reportName + tplBlock.getBlockName());
        ResultChartBlock resultChartBlock = actor.getChartBlock4Ploy(painter);
        try {
            // If the clone fails, the error is only logged and the result block is still released
            // and returned.
            tplBlock.cloneWidthoutCC(resultChartBlock);
        } catch (CloneNotSupportedException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        release(start_time);
        return resultChartBlock;
    }

    /**
     * Nulls the template block, calculator, parameters and sequence executor, so this executor is
     * single use: a second execute4Poly would fail on the null tplBlock. The elapsed time logged
     * is the end time minus the start time from execute4Expand, in milliseconds.
     */
    protected void release(long start_time) {
        releaseTableData();
        tplBlock = null;
        calculator = null;
        parameterMap = null;
        bsExecuter = null;

        //全部执行完毕时间
        long end_time = System.currentTimeMillis();
        //执行完毕，执行花费时间
        FRContext.getLogger().info(com.fr.general.Inter.getLocText(new String[]{"INFO-End_Executing_Report", "INFO-Time_Taken"}) + ":" + (end_time - start_time) + "ms!");
    }
}
