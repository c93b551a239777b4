/*
 * Supplies the log data set for report operation details. The query joins three per-table queries
 * with UNION ALL, one for each record table, each built by the dialect. START_TIME and END_TIME
 * both default to the current time.
 */
package com.fr.report.log;

import com.fr.base.Parameter;
import com.fr.record.DialectType;

import java.util.Date;

public class ReportOpDetailTableData extends LogRecordDBTableData {
    private DialectType dialectType = null;
    public ReportOpDetailTableData(DialectType dialectType){
        this.dialectType = dialectType;
    }
    /**
     * getSingleQuery dereferences dialectType, so only instances built with the dialect
     * constructor can produce a query.
     */
    public ReportOpDetailTableData(){

    }
    /**
     * 获取定义的Parameter
     * @return Parameter数组
     */
    protected Parameter[] getDefineParameters(){
        return new Parameter[]{
                new Parameter("START_TIME", new Date()),  //开始日期
                new Parameter("END_TIME", new Date())    //结束日期
        };
    }

    /**
     * 获取查询语句
     * @return Query
     */
    protected String getQuery(){
        StringBuffer query = new StringBuffer();
        // UNION ALL keeps duplicate rows across the tables. The per-table SQL from the dialect
        // must yield matching column lists.
        query.append(getSingleQuery("fr_exerecord")).append(" union all ").append(
                getSingleQuery("fr_exprecord")).append(" union all ").append(
                getSingleQuery("fr_ptrecord"));
        return query.toString();
    }

    protected boolean onlyDay(){
        return true;
    }

    protected String getSingleQuery(String tableName){
        return  this.dialectType.getReportOpDetailTableData(tableName);
    }

}
