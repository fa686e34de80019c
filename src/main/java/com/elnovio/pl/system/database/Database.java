/*
 * Defines the contract for the running database: schema name, version and server time, the
 * per-database support helpers, connection pool, data model, key generation, and start and upgrade
 * state. The three default methods hand raw SQL to the accessor from DatabaseDependencies and
 * never use the implementing object.
 */
package com.elnovio.pl.system.database;

import com.elnovio.pl.system.bundle.KeyGenerator;
import com.elnovio.pl.system.database.connection.ConnectionPool;
import com.elnovio.pl.system.database.dbmsinstrumentation.DBInstrumentationSupport;
import com.elnovio.pl.system.database.dbstatistics.DBStatisticsSupport;
import com.elnovio.pl.system.database.upgrade.rolling.DatamodelChangeTracker;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.typelist.TypeKeyIDResolver;

import gw.entity.IEntityType;
import gw.pl.exception.GWLifecycleException;

import java.util.Date;
import java.util.List;

public interface Database extends Startable
{
  int COLUMN_NAME = 1;
  int TABLE_NAME = 2;

  String getSchemaVersion();
  String getSchemaName();
  Date getCurrentTimeFromDatabase();

  DBSupport getDBSupport();
  DatabaseSchemaHolder getDBSchemaHolder();
  DBCatalogSupport getDBCatalogSupport();
  DBDdlSupport getDBDdlSupport();
  /**
   * Callers such as DataImportUtil treat a null result as meaning there is no statistics support.
   */
  DBStatisticsSupport getDBStatisticsSupport();
  DBInstrumentationSupport getDBInstrumentationSupport();

  boolean createForeignKeyConstraints();

  ConnectionPool getConnectionPool();
  DataModel getDataModel();

  KeyGenerator getKeyGenerator();
  boolean isUpgrading();
  boolean wasUpgraded();
  boolean areShadowTablesUpToDate();

  void reset() throws GWLifecycleException;
  boolean isStarted();
  boolean isStarting();
  boolean isStartedFromEmptyDB();

  void deleteAllBeans( IEntityType[] types );
  
  TypeKeyIDResolver getTypeKeyIDResolver();

  boolean isDatabaseConfiguredForUnicodeColumns();

  DatamodelChangeTracker getDatamodelChangeTracker();

  /**
   * Direct SQL access for callers that run it through the database itself; the database accessor
   * runs it.
   */
  default Integer selectInteger( String sql )
  {
    return DatabaseDependencies.getDatabaseAccessor().selectInteger( sql );
  }

  /**
   * Returns whatever count the accessor reports for the statement.
   */
  default int update( String sql )
  {
    return DatabaseDependencies.getDatabaseAccessor().update( sql );
  }

  /**
   * Passes the column types and SQL unchanged and returns the accessor's list as is.
   */
  default List<Object[]> read( Class[] types, String sql )
  {
    return DatabaseDependencies.getDatabaseAccessor().read( types, sql );
  }
}
