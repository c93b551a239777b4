/*
 * Reads values from a named table data set by column, by row, or by matching another column. run
 * first asks for a shared live data model under the name and, if none exists, builds one from the
 * table data DataCoreUtils finds, then resolves the column argument to a 1-based index. That whole
 * column is copied into an array whose positions match model rows, and the argument count then
 * picks the result: the column, one row of it, or the entries whose row holds a given value in a
 * second column.
 */
package com.fr.function;

import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.base.TableData;
import com.fr.data.core.DataCoreUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.log.FRLoggerFactory;
import com.fr.script.AbstractFunction;
import com.fr.script.Calculator;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

/**
 * fr的VALUE函数实现
 *
 */
public class VALUE extends AbstractFunction {
    /**
     * 该函数执行的内容
     *
     * @param vals 函数的参数
     * @return 执行后的内容
     */
    
    public Object run(Object vals[]) {
        if (vals.length < 2) {
            return Primitive.ERROR_NAME;
        }
        String tableName = vals[0].toString();
        Object obj = vals[1];
        int index = -1;
        FArray array = new FArray();
        
        Calculator c = getCalculator();
        
        // The live model is tried first and the table data lookup is only a fallback; if both
        // fail, model stays null and the call ends in NULL below.
        DataModel model = SynchronizedLiveDataModelUtils.getSELiveDataModel4Share(c, tableName);
        if (model == null){
            TableData td = DataCoreUtils.getTableData(c, tableName);
            model = (td == null)? null : td.createDataModel(c);
        }
        // A String is matched as a column name and an Integer is used as a 1-based column number;
        // any other type leaves index at -1, which leads to NULL.
        if (obj instanceof String) {
            index = columnToInt(model, obj.toString());
        } else if (obj instanceof Integer) {
            index = Integer.parseInt(obj.toString());
        }
        try {
            // Valid column numbers run from 1 to the column count; array position i holds row i,
            // which the filter below relies on.
            if (model != null && index <= model.getColumnCount() && index >= 1) {
                for (int i = 0; i < model.getRowCount(); i++) {
                    array.add(model.getValueAt(i, index - 1));
                }
            } else {
                return Primitive.NULL;
            }
            //得到tableData的一列值。
            if (vals.length <= 2) {
                // With two arguments the whole column is returned.
                return array;
            } else if (vals.length > 3) {
                //得到tableData中，第targetCol列中，orgCol为value的所有值
                obj = vals[2];
                int index2 = -1;
                if (obj instanceof String) {
                    index2 = columnToInt(model, obj.toString());
                } else if (obj instanceof Integer) {
                    index2 = Integer.parseInt(obj.toString());
                }

                // The match column is resolved the same way as the first and must also lie within
                // 1 to the column count.
                if (index2 <= model.getColumnCount() && index2 >= 1) {
                    obj = vals[3];
                    FArray target = new FArray();
                    // Keeps each value of the first column whose row holds vals[3] in the match
                    // column: with the first column [A, B, C], the match column [x, y, x] and
                    // element x, target is [A, C].
                    for (int i = 0; i < array.length(); i++) {
                        if (ComparatorUtils.equals(obj, model.getValueAt(i, index2 - 1))) {
                            target.add(array.elementAt(i));
                        }
                    }
                    // No matching row gives NULL rather than an empty array.
                    if (target.length() == 0) {
                        return Primitive.NULL;
                    }
                    if (vals.length == 4) {
                        return target;
                    }
                    int index3 = 0;
                    try {
                        // The optional fifth argument is a 1-based position; text that does not
                        // parse as an integer leaves index3 at 0, the first match.
                        index3 = Integer.parseInt(vals[4].toString()) - 1;
                    }catch (Exception e){
                    }
                    // Out-of-range positions are clamped: with target [A, C], idx 0 gives -1 and
                    // so A, and idx 5 gives 4 and so C.
                    if (index3 < 0) {
                        index3 = 0;
                    } else if (index3 > target.length() - 1) {
                        index3 = target.length() - 1;
                    }
                    return target.elementAt(index3);
                }else {
                    return Primitive.NULL;
                }
            } else {
                //得到该列中第row行的值
                int index2 = Integer.parseInt(vals[2].toString());
                // With three arguments, vals[2] is read by Integer.parseInt as a 1-based row
                // number, and a row outside 1 to the row count gives NULL.
                if (index2 > model.getRowCount() || index2 < 1) {
                    return Primitive.NULL;
                } else {
                    return array.elementAt(index2 - 1);
                }
            }
        } catch (TableDataException e) {
            // A table data failure while reading the model becomes NULL.
            return Primitive.NULL;
        }
    }
    
    /**
     * Returns the 1-based position of the first column whose name matches under
     * tableDataColumnNameEquals, or -1 when the model is null, no name matches or reading the
     * columns fails, in which case the error is logged.
     */
    private int columnToInt(DataModel model, String column){
        if (model != null) {
            try {
                for(int i = 0;i<model.getColumnCount();i++){
                    if (ComparatorUtils.tableDataColumnNameEquals(model.getColumnName(i), column)){
                        return i + 1;
                    }
                }
            } catch (TableDataException e) {
                FRLoggerFactory.getLogger().error(e.getMessage(), e );
            }
        }
        return -1;
    }

    /**
     * 该函数的类型
     *
     * @return 函数的类型
     */
    public Function.Type getType() {
        return REPORT;
    }

    /**
     * 该函数的描述信息
     *
     * @return 中文的描述信息
     */
    public String getCN() {
        return "VALUE(tableData,col,row)返回tableData中列号为col的值, 行号为row。\n"+
        "tableData:tableData的名字，字符串形式的。\n"+
        "row:行号。\n"+
        "col:列号。\n"+
        "备注:\n    先从报表数据集中查找，然后再从服务器数据集中查找，返回的是tableData的行数。\n"+
        "示例:\nVALUE(\"country\",5,3)等于South America。\n"+
        "VALUE(\"Simple\",8,3)等于jonnason。\n示例："+
        "VALUE(\"country\",5,\"大陆\")等于South America。\n\n"+
        "VALUE(tableData,col)返回tableData中列号为col的一列值。\n"+
        "VALUE(tableData,targetCol, orgCol, element)返回tableData中第targetCol列中的元素，这些元素对应的第orgCol列的值为element。\n"+
        "示例：\n"+
        "tableData : co\n"+
        "国家 省份\n\n"+
        "中国 江苏\n"+
        "中国 浙江\n"+
        "中国 北京\n"+
        "美国 纽约\n"+
        "美国 新泽西\n"+
        "VALUE(\"co\",2, 1, \"中国\")等于[\"江苏\", \"浙江\", \"北京\"]。\n"+
        "特别说明：列号也可以写为列名。\n"+
        "VALUE(tableData,targetCol, orgCol, element, idx)返回VALUE(tableData,targetCol, orgCol, element)数组的第idx个值。\n"+
        "特别说明：idx的值小于0时，会取数组的第一个值，idx的值大于数组长度时，会取数组的最后一个值。\n"
        ;
    }

    /**
     * 该函数的描述信息
     *
     * @return 英文的描述信息
     */
    public String getEN() {
        return    "VALUE(tableData,col,row)Returns the value of the column number for col in the tableData, line number of the row.\n"+
        "tableData:tableData name，String.\n"+
        "row:row number。\n"+
        "col:col number。\n"+
        "Remarks:\n    Centrally located from report data first, and then the data set from the server lookup, returns the tableData the number of rows.\n"+
        "Example:\nVALUE(\"country\",5,3) = South America。\n"+
        "VALUE(\"Simple\",8,3) = jonnason。\n"+
        "Example：VALUE(\"country\",5,\"mainland\") = South America。\n\n"+
        "VALUE(tableData,col)Return tableData column number for a list of values of col.\n"+
        "VALUE(tableData,targetCol, orgCol, element)Returns the first targetCol tableData column elements, these elements corresponding to the first orgCol column has a value of the element.\n"+
        "Example：\n"+
        "tableData : co\n"+
        "National provinces\n\n"+
        "China Jiangsu\n"+
        "China Zhejiang\n"+
        "China Beijing\n"+
        "USA New York\n"+
        "USA New Jersey\n"+
        "VALUE(\"co\",2, 1, \"China\") = [\"Jiangsu\", \"Zhejiang\", \"Beijing\"]。\n"+
        "Special note: column number can also be written as the column name.\n"+
        "VALUE(tableData,targetCol, orgCol, element, idx) return the idx value in the array of VALUE(tableData,targetCol, orgCol, element).。\n"+
        "Special note: independence idx value is less than zero, will take the array's first value, the value of independence idx is greater than the array length, will take the last value of the array.\n";
    }
}
