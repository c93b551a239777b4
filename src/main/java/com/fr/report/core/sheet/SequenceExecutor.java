package com.fr.report.core.sheet;

import com.fr.cache.list.IntList;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.stable.ListMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 按顺序执行多张表(块). 一张表引用另一张表的格子时, 被引用的表先执行.
 * executed_mark: 0 未执行, 1 已执行(或不执行), 2 执行中.
 */
public abstract class SequenceExecutor {

    protected ListMap nameListMap;
    protected IntList executed_mark;
    protected List executor_list;
    /**
     * 第i张表用到的表: exe_info_list.get(i)[j] == 1 表示i引用了j
     */
    protected List exe_info_list;
    protected List exe_start_time_list;
    protected Map parameterMap;
    /**
     * -1 means no sheet is being executed.
     */
    protected int current_index = -1;

    /**
     * Makes the empty lists for size sheets (blocks).
     */
    protected void createLists(int size) {
        this.nameListMap = new ListMap(size);
        this.executed_mark = new IntList(size);
        this.executor_list = new ArrayList(size);
        this.exe_info_list = new ArrayList(size);
        this.exe_start_time_list = new ArrayList(size);
    }

    /**
     * Adds a sheet (block) under its name, not executed, with its executor (null for none yet)
     * and a row of size marks of the sheets it uses.
     */
    protected void addItem(String name, Object item, SheetExecutor executor, int size) {
        // All five lists grow together, so index i names the same sheet in each.
        nameListMap.put(name, item);
        executed_mark.add(0);
        executor_list.add(executor);
        exe_info_list.add(new int[size]);
        exe_start_time_list.add(null);
    }

    /**
     * 找下一张未执行的表, 放到current_index
     */
    protected boolean next() {
        if (executed_mark == null) {
            return false;
        }
        for (int i = 0, len = executed_mark.size(); i < len; i++) {
            if (executed_mark.get(i) == 0) {
                current_index = i;
                return true;
            }
        }
        return false;
    }

    /**
     * 当前表的执行器
     */
    protected SheetExecutor getExecutor() {
        return getExecutor(current_index);
    }

    public SheetExecutor getExecutor(int index) {
        if (executor_list == null || index < 0 || index >= executor_list.size()) {
            return null;
        }
        return (SheetExecutor) executor_list.get(index);
    }

    /**
     * 执行当前表: 扩展, 记下开始时间, 生成结果
     */
    protected void execute(SheetExecutor executor) {
        // Marked 2 while running, so a reference back to this sheet reaches executeTarget, sees a
        // nonzero mark and returns instead of recursing.
        executed_mark.set(current_index, 2);
        long start = execute4Expand(executor);
        exe_start_time_list.set(current_index, new Long(start));
        addExecutor4Result(executor, start);
        // Only reached without an exception; a failure leaves the mark at 2.
        executed_mark.set(current_index, 1);
    }

    /**
     * 执行第index张表(被别的表引用时), 还没有执行过才执行
     */
    public void executeTarget(int index) {
        // Out-of-range indexes and sheets already done or still running are ignored, which also
        // stops reference cycles.
        if (executed_mark == null || index < 0 || index >= executed_mark.size() || executed_mark.get(index) != 0) {
            return;
        }
        // Records that the current sheet uses the target before current_index is switched to it.
        if (current_index >= 0 && current_index < exe_info_list.size()) {
            ((int[]) exe_info_list.get(current_index))[index] = 1;
        }
        int old_index = current_index;
        current_index = index;
        try {
            execute(getExecutor(index));
        } finally {
            current_index = old_index;
        }
    }

    /**
     * 执行器是第几张表, 找不到为-1
     */
    public int getCurrentExecutorIndex(SheetExecutor executor) {
        return executor_list == null ? -1 : executor_list.indexOf(executor);
    }

    /**
     * 按名字找表的位置, 找不到为-1
     */
    public int getTargetIndexByTargetName(String name) {
        if (nameListMap == null || name == null) {
            return -1;
        }
        int i = 0;
        for (java.util.Iterator it = nameListMap.keySet().iterator(); it.hasNext(); i++) {
            if (name.equals(it.next())) {
                return i;
            }
        }
        return -1;
    }

    protected abstract long execute4Expand(SheetExecutor executor);

    protected abstract void addExecutor4Result(SheetExecutor executor, long start_time);

    public abstract TemplateElementCase getTemplateByIndex(int index);

    public abstract ResultElementCase getResultByIndex(int index);

    protected abstract String getLiteralName(List literalList, int index);
}
