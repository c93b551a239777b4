package com.fr.data.dao;

import com.fr.data.impl.Connection;

/**
 * What a DAO manager works with: the mappings of its classes to tables and its database.
 */
public interface DatabaseAccessObjectProperties {

    ObjectTableMapper[] getAllObjTableMappers();

    Connection createDatabaseConnection();
}
