/*
 * Read-only view of the database configuration used by DBInfo; isDBCPConnectionPool tells which of
 * the two pool nodes holds the settings in use.
 */
package com.elnovio.pl.system.database.connection;

import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.server.config.database.DbcpConnectionPoolXMLNode;
import com.elnovio.pl.system.server.config.database.JndiConnectionPoolXMLNode;

/**
 * Exposes the database connection settings of the database configuration.
 */
public interface IConnectionConfig {
  DBType getDbType();

  String getDbName();

  boolean isDBCPConnectionPool();

  String getCollation();

  DbcpConnectionPoolXMLNode getDbcpConnectionPoolXMLNode();

  JndiConnectionPoolXMLNode getJndiConnectionPoolXMLNode();
}
