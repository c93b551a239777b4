/*
 * Configures the WriteStashData DAO operator, registering only its table mapping and taking its
 * connection from PlatformXDB.getDB.
 */
package com.fr.web.core.process.reportprocess.dao;

import com.fr.data.dao.DatabaseAccessObjectProperties;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.impl.Connection;
import com.fr.web.core.db.PlatformXDB;

public class WriteStashDataJDBCProperties implements DatabaseAccessObjectProperties {

	@Override
	public ObjectTableMapper[] getAllObjTableMappers() {
		return new ObjectTableMapper[]{ WriteStashData.TABLE_MAPPER };
	}

	@Override
	public Connection createDatabaseConnection() {
		return PlatformXDB.getDB();
	}

}
