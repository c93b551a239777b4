/*
 * Looks up a named data connection, opens a JDBC connection from it and returns the column names
 * of the given table as an FArray. run takes the connection name first and the table name second.
 * It checks the table name against TABLE_NAME before placing it into a select statement, and it
 * closes the JDBC connection in a finally block once the names are read.
 */
package com.fr.function;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.impl.Connection;
import com.fr.file.DatasourceManager;
import com.fr.general.FArray;
import com.fr.log.FRLoggerFactory;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

import java.util.regex.Pattern;

/**
 * 返回tableName这个表中所有字段名组成的数组.
 *
 */
public class FIELDS extends AbstractFunction {

    /**
     * One name segment: a run of Unicode letters, marks, digits, underscores, dollar, hash or at
     * signs, or text wrapped in double quotes, backticks or square brackets that does not contain
     * its own closing character.
     */
    private static final String NAME_PART = "(?:[\\p{L}\\p{M}\\p{N}_$#@]+|\"[^\"]*\"|`[^`]*`|\\[[^\\]]*\\])";
    /**
     * Segments joined by dots, with optional spaces around each dot, so task, dbo.task and "my
     * schema" . [t 1] match, while task x does not.
     */
    private static final Pattern TABLE_NAME = Pattern.compile(NAME_PART + "(?:\\s*\\.\\s*" + NAME_PART + ")*");
	
    /**
     * Invoke the function with parameters
     *
     * @param args The parameter array
     * @return The result.
     */
    public Object run(Object[] args) {
        if (args.length != 2) {
        	return Primitive.ERROR_NAME;
        }
        
        String tableName;
        String BaseName;
        tableName = args[1].toString();
        BaseName = args[0].toString();
        if (tableName == null || BaseName == null) {
        	return Primitive.NULL;
        }
        if (!TABLE_NAME.matcher(tableName.trim()).matches()) {
        	return Primitive.ERROR_NAME;
        }
        // A null connection means no data connection is registered under that name, and the
        // function yields NULL rather than an error.
        Connection con = DatasourceManager.getProviderInstance().getConnection(BaseName);
        if (con == null) {
        	return Primitive.NULL;
        }
        java.sql.Connection c = null;
        try {
			c = con.createConnection();
		} catch (Exception e) {
			 FRLoggerFactory.getLogger().error(e.getMessage(), e);
		}
		String[] fledNames = new String[0];
		try {
			String sql = "select * from " + tableName;
			fledNames=DBUtils.checkInColumnNames(c,DialectFactory.generateDialect(c),sql);
		}finally {
			// Runs even when reading the column names throws, so the JDBC connection is released
			// on every path out of the try block.
			DBUtils.closeConnection(c);
		}
        return new FArray(fledNames);
    }
    
    /**
     * 得到函数的类型. 
     * @return REPORT
     */
    public Function.Type getType() {
    	return Function.REPORT;
    }
    
    public String getCN() {
		return "FIELDS(connectionName,tableName):返回tableName这个表中的所有字段名。\n示例：\n数据库BASE中有个名叫task的表的内容如下：\nname start  end\na    2008   2009\nb    2009   2012\n那么FIELDS(\"BASE\",\"task\")等于[name,start,end].";
    }

    public String getEN() {
		return "FIELDS(connectionName,tableName):returns the fields' name of tableName.\nExample：\nA table named task is in the database:BASE, the content of the table as follows:\nname start  end\na    2008   2009\nb    2009   2012\nthen FIELDARRAY \"BASE\",\"task\") returns [name,start,end].";
    }
   

}
