/*
 * Looks up a named database connection and returns, as an FArray, the table entries the current
 * environment reports for it. An optional second argument narrows them with a filter pattern. An
 * unknown connection gives the null primitive. A failure while fetching tables is logged, and
 * whatever was collected so far is returned.
 */
package com.fr.function;

import com.fr.base.FRContext;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.impl.Connection;
import com.fr.file.DatasourceManager;
import com.fr.general.FArray;
import com.fr.log.FRLoggerFactory;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

/**
 * 返回该数据库中的所有表
 */
public class TABLES extends AbstractFunction {

	public TABLES() {
	}

	public Object run(Object[] args) {
		// Only one or two arguments are accepted; zero, or three or more, give the error-name
		// value.
		if (args.length > 2 || args.length == 0) {
			return Primitive.ERROR_NAME;
		}
		String connectionName = args[0].toString();
		// Stays null when only the connection name is given.
		String filterPattern = null;
		if (args.length == 2) {
			filterPattern = args[1].toString();
		}
		FArray result = new FArray();
		if (connectionName == null) {
			return Primitive.NULL;
		}
		Connection conn = DatasourceManager.getProviderInstance().getConnection(connectionName);
		if (conn == null) {
			return Primitive.NULL;
		}
		try {
			// The "TABLE" type asks for tables only. The array elements are TableProcedure
			// objects, and they are added as they are rather than being turned into name strings.
			TableProcedure procedures[] = FRContext.getCurrentEnv().getTableProcedure(conn, "TABLE", filterPattern);
			for (int i = 0; i < procedures.length; i++) {
				result.add(procedures[i]);
			}
		} catch (Exception e) {
			// The failure is logged and not rethrown, so the function still returns the array,
			// which may be empty.
			FRLoggerFactory.getLogger().error(e.getMessage(), e);
		}
		return result;
	}

	public Function.Type getType() {
        return Function.REPORT;
    }

    public String getCN() {
        //chinese version
        return "TABLEAS(connectionName):返回名为connectionName的数据库中的所有表名。\n" +
                "示例：\n假设在FRDemo这个数据库中，有3个表：a,b,c;\n那么TABLES(\"FRDemo\")等于[a,b,c].";
    }

    public String getEN() {
        //english version
        return "TABLES(connectionName):returns tables which contain in the database named connectionName." +
                "\nExample：\nif one database named FRDemo has three tables:a,b,c.\nthen TABLES(\"FRDemo\") "
                + "returns [a,b,c].";

    }
}
