/*
 * Lists the supported database kinds, maps configuration values onto them and reports the kind
 * configured for the running server.
 */
package com.elnovio.pl.system.database;

import com.elnovio.pl.system.server.config.database.DbConfigType;

public enum DBType
{
  SQL_SERVER, ORACLE, H2, POSTGRESQL;

  /**
   * Read from the database configuration on every call, not cached.
   */
  public static DBType getCurrentType()
  {
    return DatabaseDependencies.getDatabaseConfiguration().getDBType();
  }

  public static DBType getType( DbConfigType dbConfigType )
  {
    switch ( dbConfigType )
    {
      case sqlserver: return DBType.SQL_SERVER;
      case h2: return DBType.H2;
      case oracle: return DBType.ORACLE;
      case postgresql: return DBType.POSTGRESQL;
      // Any configuration value without a case fails with IllegalStateException.
      default: throw new IllegalStateException( "Database type " + dbConfigType.toString() + " not recognized" );
    }
  }

  public boolean isOracle()
  {
    return this == ORACLE;
  }

  public boolean isSQLServer()
  {
    return this == SQL_SERVER;
  }

  public boolean isH2()
  {
    return this == H2;
  }

  public boolean isPostgreSQL()
  {
    return this == POSTGRESQL;
  }

  /**
   * Inspects the configured connection pool's JDBC URL rather than this constant, so the result is
   * the same for every DBType value.
   */
  public boolean isAwsRdsDatabase()
  {
    String jdbcUrl = DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode().getDbcpConnectionPoolXMLNode().getJdbcUrl();
    return jdbcUrl.contains( "rds.amazonaws.com" );
  }

  @Override
  public String toString()
  {
    // Display names, used for instance in createInstance's error message.
    switch ( this )
    {
      case SQL_SERVER:
        return "SQLServer";
      case ORACLE:
        return "Oracle";
      case H2:
        return "H2";
      case POSTGRESQL:
        return "PostgreSQL";
      default:
        throw new IllegalArgumentException( "DBType not defined?" );
    }
  }
}
