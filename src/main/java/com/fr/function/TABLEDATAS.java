/*
 * Implements a formula function that returns data set names as an FArray. The names come from the
 * server-wide provider, from the table data source attached to the current calculator, or from
 * both. run checks the argument count and hands off to getTableData, which reads one of the two
 * sources depending on its type argument. With no arguments, the server names come first and the
 * report names follow them.
 */
package com.fr.function;

import com.fr.data.TableDataSource;
import com.fr.file.DatasourceManager;
import com.fr.general.FArray;
import com.fr.script.AbstractFunction;
import com.fr.script.Calculator;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

import java.util.Iterator;

public class TABLEDATAS extends AbstractFunction {

    /*
     * TABLEDATAS() 返回报表数据集和服务器数据集名字。
     * TABLEDATAS(0)返回服务器数据集名字；TABLEDATAS(1)返回报表数据集名字；
     */
    @Override
    public Object run(Object[] args) {
        // More than one argument is rejected with the error-name value; extra arguments are not
        // ignored.
        if (args.length > 1) {
            return Primitive.ERROR_NAME;
        }

        FArray ret = new FArray();
        if (args.length == 0) {
            ret = getTableData(0);

            // Server names are added first and report names after them. For example, server
            // ds1,ds2 and report dsr1 give [ds1,ds2,dsr1]. The report list is rebuilt on each loop
            // test and on each add.
            for (int i = 0; i < getTableData(1).length(); i++) {
                ret.add(getTableData(1).elementAt(i));
            }
        } else {
            // Any value other than 0 selects the report data sets. Text that is not an integer
            // makes parseInt throw NumberFormatException.
            ret = getTableData(Integer.parseInt(args[0].toString()));
        }
        return ret;
    }

    // Type:0 服务器数据集，其他值 报表数据集
    private FArray getTableData(int Type) {
        FArray array = new FArray();
        if (Type == 0) {
            Iterator<String> sit = DatasourceManager.getProviderInstance().getTableDataNameIterator();
            while (sit.hasNext()) {
                array.add(sit.next());
            }
        } else {
            Calculator c = getCalculator();
            // If there is no calculator, or it has no TableDataSource attribute, the report list
            // is simply empty, so callers never receive null.
            if (c == null) {
                return array;
            }
            TableDataSource tds = (TableDataSource) c.getAttribute(TableDataSource.KEY);
            if (tds == null) {
                return array;
            }
            Iterator<String> sit = tds.getTableDataNameIterator();
            while (sit.hasNext()) {
                array.add(sit.next());
            }
        }
        return array;
    }

    public Type getType() {
        return Function.REPORT;
    }

    public String getCN() {
        //chinese version
        return "TABLEDATAS():返回报表数据集和服务器数据集名字。\n示例：\n服务器数据集有：ds1,ds2,ds3;报表数据集有dsr1,dsr2.\nTABLEDATAS()等于[dsr1,dsr2,ds1,ds2,ds3].\n而TABLEDATAS(0)返回服务器数据集名字；TABLEDATAS(1)返回报表数据集名字；\nTABLEDATAS(0)等于[ds1,ds2,ds3];TABLEDATAS(1)等于[dsr1,dsr2].";
    }

    public String getEN() {
        //english version
        return "TABLEDATAS():Returns name of the report data sets and the server set data.\nExample：\nServer data set:ds1,ds2,ds3;the report data sets: dsr1,dsr2.\nTABLEDATAS() = [dsr1,dsr2,ds1,ds2,ds3].\nTABLEDATAS(0)Returns the server data set name；TABLEDATAS(1)Returns the report data set name；\nTABLEDATAS(0) = [ds1,ds2,ds3];TABLEDATAS(1) = [dsr1,dsr2].";
    }
}
