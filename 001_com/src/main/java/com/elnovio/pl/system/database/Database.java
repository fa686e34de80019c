package com.elnovio.pl.system.database;

import com.elnovio.GWLifecycleException;
import com.elnovio.pl.system.bundle.KeyGenerator;
import com.elnovio.pl.system.database.connection.ConnectionPool;
import com.elnovio.pl.system.database.dbddloptions.DatabaseDDLOptionsConfig;
import com.elnovio.pl.system.database.dbstatistics.DBStatisticsSupport;
import com.elnovio.pl.system.database.dbstatistics.DatabaseStatisticsConfig;
import com.elnovio.pl.system.database.schema.UpgraderConfiguration;
import com.elnovio.pl.system.database.sqlhandler.PreparedSelectStatementHandler;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.typelist.TypeKeyIDResolver;

import gw.datatype.JdbcType;
import gw.entity.IEntityType;

import java.util.Date;
import java.util.List;

/**
 * Provides an interface to access general database functionality.
 */
public interface Database extends Startable
{
  /**
   * Distinct integer codes for the kind of database object a name refers to (column, table, index
   * or constraint).
   */
  int COLUMN_NAME = 1;
  int TABLE_NAME = 2;
  int INDEX_NAME = 3;
  int CONSTRAINT_NAME = 4;

  // Possible delete actions for referencing rows.
  int DELETE_NOACTION = 1;
  /**
   * Codes for the action taken on referencing rows when a referenced row is deleted. They start at
   * 1, so 0 is not a valid action.
   */
  int DELETE_CASCADE = 2;
  int DELETE_SETNULL = 3;

  /** Returns the statistics configuration for the given value. */
  DatabaseStatisticsConfig getDatabaseStatisticsConfig(int schemaChangedPercent);

  /** Returns the database Schema version. */
  String getSchemaVersion();

  /** Returns the database Schema name */
  String getSchemaName();

  /** Returns the current time stamp value from the database */
  Date getCurrentTimeFromDatabase();

  /**
   * Returns the database-specific features and behaviors
   */
  DBSupport getDBSupport();

  /**
   * Returns the catalog support interface
   */
  DBCatalogSupport getDBCatalogSupport();

  /**
   * Returns the support object for database statistics; the statistics settings themselves come
   * from getDatabaseStatisticsConfig.
   */
  DBStatisticsSupport getDBStatisticsSupport();

  /**
   * Returns the database-specific DDL options
   */
  DatabaseDDLOptionsConfig getDatabaseDDLOptionsConfig();

  /**
   * Returns the database type
   */
  DBType getDBType();

  /**
   * Returns whether to create FK constraints for new tables.
   */
  boolean createForeignKeyConstraints();

  /**
   * Returns the connection pool.
   */
  ConnectionPool getConnectionPool();

  /**
   * Returns the data model describing what is in the database
   */
  DataModel getDataModel();

  /**
   * Returns the key generator for the database.
   */
  KeyGenerator getKeyGenerator();

  /**
   * Query returns a single valued result as an Integer.
   */
  Integer selectInteger(String query);

  /**
     * Reads the rows of a query. The handler contains
     * the list of column values in the select query.
     * @param resultSetHandler - a ResultSetHandler object
     * @param q - the query syntax
     */
    void read(ResultSetHandler resultSetHandler, String q);


    /**
     * Reads the rows of a prepared select statement.
     * @param resultSetHandler
     * @param h
     */
    void read(ResultSetHandler resultSetHandler, PreparedSelectStatementHandler h);


    /**
     * @param columnTypes The list of result columns that will be returned.
     * @param query The query statement, embedded the values.
     * Don't use this method if queries may be reused with different sources!
     */
    List<Object[]> read(Class[] columnTypes, String query);

    /**
     * Method to get the list of column data for a query
     * @param columnTypes The list of result columns that will be returned.
     * @param query The query statement, embedded the values.
     * Don't use this method if queries may be reused with different sources!
     */
    List<Object[]> read(JdbcType[] columnTypes, String query);



    /**
     * @param columnTypes The list of result columns that will be returned.
     * @param sh The prepared select statement handler.
     * Don't use this method if queries may be reused with different sources!
     */
    List<Object[]> read(Class[] columnTypes, PreparedSelectStatementHandler sh);

    /**
     * @param columnTypes The list of result columns that will be returned.
     * @param sh The prepared select statement handler.
     * Don't use this method if queries may be reused with different sources!
     */
    List<Object[]> read(JdbcType[] columnTypes, PreparedSelectStatementHandler sh);


  /**
    * Call a stored procedure and return the results
    *
    * @param column_datatypes A nested array representing the output from the procedure
    * @param query The procedure name & parameters
    * @return one or more lists of rows
  */
  List<Object[]>[] call(Class[][] column_datatypes, String query);

  /**
    * Call a stored procedure and return the results
    *
    * @param column_datatypes A nested array representing the output from the procedure
    * @param query The procedure name & parameters
    * @return one or more lists of rows
  */
  List<Object[]>[] call(JdbcType[][] column_datatypes, String query);

  /**
   * Returns whether the database is currently upgrading
   */
  boolean isUpgrading();

  /**
   * Returns whether the database needs to be upgraded (isUpgrading or not). It is false only if upgrade isn't
   * required or has already been completed.
   */
  boolean isRequiredUpgrade();

  /**
   * @return true is the shadow tables are up-to-date to the fact table, false otherwise.
   */
  boolean isShadowTablesUpToDate();

  /**
   * Resets the database as if it had just been loaded again.
   *
   * @throws GWLifecycleException if database is already stopping.
   */
  void reset() throws GWLifecycleException;

  /**
   * Returns true if this Database has been started
   */
  boolean isStarted();

  /**
   * True is the database is in the process of starting.
   */
  boolean isStarting();

  /**
   * Returns true if we started the database from an empty database.
   */
  boolean isStartedFromEmptyDB();

  /**
   * Sets whether we started from an empty database.
   */
  void setStartedFromEmptyDB(boolean startedFromEmptyDB);

  /**
    * Method to execute an update query that can modify rows
    * @param query The update statement.
    * Don't use this method if queries may be reused with different sources!
    */
  int update(String query);

  /**
    * Delete all the rows for given EntityTypes
    * @param entityTypes The array of EntityTypes to be deleted
    */
  void deleteAllBeans(IEntityType[] entityTypes);

  /**
   * Returns whether connections should be cached rather than obtained fresh for each use.
   */
  boolean shouldCacheConnections();

  /**
   * Reads an integer parameter from the database configuration by its unique id. The caller
   * supplies defaultValue as the fallback.
   */
  int getIntegerParameterValueFromDBConfig(String uniqueId, int defaultValue);

  /**
   * Boolean form of the configuration lookup, with the caller's fallback value.
   */
  boolean getBooleanParameterValueFromDBConfig(String uniqueId, boolean defaultValue);

  /**
   * String form of the configuration lookup, with the caller's fallback value.
   */
  String getStringParameterValueFromDBConfig(String uniqueId, String defaultValue);

  /**
   * Returns the resolver used to map type keys to their stored ids.
   */
  TypeKeyIDResolver getTypeKeyIDResolver();

  /**
   * Returns the configuration used by the schema upgrader.
   */
  UpgraderConfiguration getUpgraderConfiguration();

  /**
   * Returns whether character columns are created or treated as Unicode columns.
   */
  boolean isUsingUnicodeColumns();

  /**
   * Validates the integrity of the database.
   */
  void checkDatabaseConsistency();

  /**
   * Returns the default number of rows per commit for encryption work.
   */
  int getDefaultEncryptionCommitSize();
}
