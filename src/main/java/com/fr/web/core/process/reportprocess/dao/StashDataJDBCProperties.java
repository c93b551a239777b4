/*
 * Configures the StashData DAO operator: it registers only the StashData table mapping and takes
 * its connection from PlatformXDB.getDB.
 */
package com.fr.web.core.process.reportprocess.dao;

import com.fr.data.dao.DatabaseAccessObjectProperties;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.impl.Connection;
import com.fr.web.core.db.PlatformXDB;
import com.fr.web.core.process.reportprocess.StashData;

public class StashDataJDBCProperties implements DatabaseAccessObjectProperties {

	@Override
	public ObjectTableMapper[] getAllObjTableMappers() {
		return new ObjectTableMapper[]{ StashData.TABLE_MAPPER };
	}

	@Override
	public Connection createDatabaseConnection() {
		return PlatformXDB.getDB();
	}

}
