package com.fr.report.core.sheet;

import com.fr.base.FRContext;
import com.fr.general.data.DataModel;
import com.fr.report.block.ResultBlock;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.stable.fun.Actor;
import com.fr.script.Calculator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 执行一张表(或一个块)的执行器: 先扩展(execute4Expand), 再生成结果.
 */
public abstract class SheetExecutor {

    /**
     * 执行用的计算器
     */
    public Calculator calculator;

    protected Map parameterMap;

    /**
     * 执行中取过的数据, 执行完释放
     */
    protected List usedDataModels = new ArrayList();

    public SheetExecutor(Map parameterMap) {
        this.parameterMap = parameterMap;
    }

    /**
     * 扩展
     *
     * @return 开始执行的时间
     */
    public abstract long execute4Expand(Actor actor);

    /**
     * 聚合报表中块的结果
     */
    public abstract ResultBlock execute4Poly(Actor actor, long start_time);

    /**
     * 表单中报表块的结果. 没有报表块的执行器(如图表块)没有这种结果, 为null.
     */
    public ResultElementCase execute4FormElementCase(Actor actor, long start_time) {
        // Executors without a report block keep this default.
        return null;
    }

    /**
     * 释放执行中取过的数据
     */
    protected void releaseTableData() {
        // A failing release is logged and the rest are still released; the list is always cleared
        // afterwards.
        for (int i = 0; i < usedDataModels.size(); i++) {
            try {
                ((DataModel) usedDataModels.get(i)).release();
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        usedDataModels.clear();
    }
}
