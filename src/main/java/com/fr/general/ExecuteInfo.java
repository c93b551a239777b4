package com.fr.general;

/**
 * What is recorded of one execution of a template: its parameters, time, SQL and memory.
 */
public class ExecuteInfo {

    private final String paramInfo;
    private final long costTime;
    private final String sqlInfo;
    private final long memory;

    /**
     * The record of an access that executed nothing (a cached result).
     */
    public ExecuteInfo(String paramInfo, String sqlInfo) {
        // Zero time and zero memory mark an access that executed nothing.
        this(paramInfo, 0L, sqlInfo, 0L);
    }

    public ExecuteInfo(String paramInfo, long costTime, String sqlInfo, long memory) {
        this.paramInfo = paramInfo;
        this.costTime = costTime;
        this.sqlInfo = sqlInfo;
        this.memory = memory;
    }

    public String toString() {
        // The brackets keep empty parameters and SQL visible in the text.
        return "params=[" + paramInfo + "], time=" + costTime + "ms, sql=[" + sqlInfo + "], memory=" + memory;
    }
}
