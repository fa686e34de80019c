package com.elnovio.pl.system.database.dbstatistics;

import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainer;
import com.elnovio.pl.system.database.datamodel.ModificationContext;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.server.config.database.DatabasestatisticsXMLNode;

import gw.api.webservice.systemTools.UpdateTableStatisticsData;
import gw.pl.persistence.core.Key;

import java.util.List;

/**
 * Database-specific support for building, running and removing optimizer statistics, with defaults
 * taken from the databasestatistics configuration node. Several names are overloaded:
 * updateDatabaseStatistics has two forms, and getUpdateDatabaseStatisticsStatements has three with
 * different return types. Callers select among them only by argument list, so check the parameters
 * when adding or changing one.
 */
public interface DBStatisticsSupport {

  /**
   * These are not compile-time constants because each value comes from a method call. Other
   * classes read them at run time instead of inlining them, so a changed default in
   * DatabasestatisticsXMLNode takes effect without recompiling callers. All five are computed
   * once, when the interface is first initialized, so a default that cannot be converted fails
   * that initialization for every user of the interface.
   */
  public static final int DEFAULT_SAMPLING_PERCENTAGE =
      Integer.valueOf(DatabasestatisticsXMLNode.SAMPLINGPERCENTAGE.getDefault());

  /**
   * Integer form of the configured default for the database degree setting.
   */
  public static final int DEFAULT_DEGREE =
      Integer.valueOf(DatabasestatisticsXMLNode.DATABASEDEGREE.getDefault());

  /**
   * Integer form of the configured default for the number of application server threads.
   */
  public static final int DEFAULT_NUM_APP_SERVER_THREADS =
      Integer.valueOf(DatabasestatisticsXMLNode.NUMAPPSERVERTHREADS.getDefault());

  /**
   * Integer form of the configured default percentage that serves as the incremental update
   * threshold.
   */
  public static final int DEFAULT_INCREMENTAL_UPDATE_THRESHOLD_PERCENT =
      Integer.valueOf(DatabasestatisticsXMLNode.INCREMENTALUPDATETHRESHOLDPERCENT.getDefault());

  /**
   * If the default is held as text, Boolean.valueOf reads only "true", in any case, as true. Any
   * other value, including null, becomes false without an error. The integer defaults above fail
   * instead of falling back.
   */
  public static final boolean DEFAULT_USE_ORACLE_STATS_PREFERENCES =
      Boolean.valueOf(DatabasestatisticsXMLNode.USEORACLESTATSPREFERENCES.getDefault());


  /**
   * This method will return the default sampling percentage to be used to update statistics
   *
   * @return The default sampling percentage
   */
  public int getDefaultSamplingPercentage();

  /**
   * This method will return the default number of histogram buckets
   *
   * @return The default number of histogram buckets
   */
  public int getDefaultNumberOfHistogramBuckets();

  /**
   * For the given table, return the wrapper that contains the tables SQL statement to be used to update index
   * statistics. If the table does not have indexes nor columns, null will be returned
   *
   * @param schema
   * @param table
   * @return DBStatisticsTableWrapper
   */
  public DBStatisticsTableWrapper getUpdateTableStatisticsData( TableSchema schema, AbstractTable table );

  /**
   * Gets sql which updates or recomputes table statistics for a given database.
   *
   * @param samplingPercentage - the percentage of data used to do the sampling,
   *   for incremental analyze this will be the approximate number of blocks to use.
   *
   * @return The sql statement to be executed to update/recompute statistics for a given database.
   */
  public String getIncrementalUpdateStatisticsTableInfoSQL( int samplingPercentage );

  /**
   * Gets sql which updates or recomputes table statistics for a given database.
   *
   * @return The sql statement to be executed to update/recompute statistics for a given database.
   */
  public String getUpdateStatisticsTableInfoSQL();

  /**
   * For the given table, return the wrapper that contains the tables SQL statement to be used to update index
   * statistics. If the table does not have indexes nor columns, null will be returned
   *
   * @param schemaName
   * @param table
   * @return DBStatisticsTableWrapper
   */
  public DBStatisticsTableWrapper getUpdateStatisticsStatements( String schemaName, AbstractTable table );

  /**
   * Gets sql which updates or recomputes statistics for a given database.
   *
   * @param schema - The schema to update statistics for
   * @param table - The table to update statistics for
   * @return The sql statement to be executed to update/recompute statistics for a given database.
   */
  public DBStatisticsTableWrapper getUpdateStatisticsStatementsForJDBC( String schema, AbstractTable table );

  /**
   * Same result type as the two-argument form, but the TableSchema is passed in alongside the
   * schema name. The schema name is given separately rather than taken from the TableSchema.
   */
  public DBStatisticsTableWrapper getUpdateStatisticsStatementsForJDBC( TableSchema tableSchema, String schema, AbstractTable table );

  /**
   * * Gets sql which removes statistics for a given database
   *
   * @param schema - The schema to update statistics for
   * @param table - The table to update statistics for
   * @return The sql statement to be executed to remove statistics for a given database.
   */
  public DBStatisticsTableWrapper getDeleteStatisticsStatementsForJDBC( String schema, AbstractTable table );

  /**
   * * Gets sql which removes statistics for a given database
   *
   * @param schema - The schema to update statistics for
   * @param column - The column to update statistics for
   * @return The sql statement to be executed to remove statistics for a given database.
   */
  public String getDeleteStatisticsStatementsForJDBC( String schema, DBColumn column );

  /**
   * Update database statistics after data load for PL.
   *
   * @param schema - The schema to be loaded
   * @param table - The table to be updated
   */
  public void updateDatabaseStatistics( String schema, AbstractTable table );

  /**
   * * Gets list of sql or plsql which updates or recomputes table statistics for a given database
   *
   * @param schema - The schema to be updated
   * @param table - The table to be to be updated
   * @return The sql statement to be executed to update/recompute statistics for a given database.
   */
  public List<WrappedSQLStatement> getUpdateDatabaseStatisticsStatements( String schema, AbstractTable table );

  /**
   * Delete statistics that were blocked during loader operations or non standard operations after data is loaded.
   *
   * @param table - The table to be to be updated after a data commit.
   */
  public void deleteUpdateDatabaseStatistics( Key table );

  /**
   * Delete all statistics for a schema/table.
   *
   * @param schema - The schema of the table
   * @param table - The table to be to be deleted for a schema
   */
  public void deleteDatabaseStatistics( String schema, AbstractTable table );

  /**
   * Update table statistics after table data are modified. Column statistics will not be
   * updated.
   * 
   * @param table - The table whose statistics are updated.
   */
  public void updateDatabaseStatisticsThruJDBC( AbstractTable table );

  /**
   * * Gets flag which updates or recomputes statistics for a given database.
   *
   * @return flag which indicates if statistics can be updated using JDBC calls.
   */
  public boolean supportsUpdateStatisticsThruJDBC();

  /**
   * * Gets list of sql wrappers which updates or recomputes statistics for a given database. If sampling percentage
   *  * is set to -1, null will be substituted.
   *
   * @return List of statistics statement wrappers which will be used to update/recompute database statistics.
   */
  public List<DBStatisticsTableWrapper> getUpdateDatabaseStatisticsStatements( boolean configureSamplingPercentages,
      boolean configureDegree, boolean useSQLSampling, boolean forceUpdate );

  /**
   * @return The call-able statements to be executed to update/recompute statistics for a given database.
   */
  public UpdateTableStatisticsData[] getUpdateDatabaseStatisticsStatements();

  /**
   * Gets flag which indicate if incremental statistics update can be enabled for a given database.
   *
   * @return flag which indicates if incremental statistics update can be enabled for a given database.
   */
  public boolean supportsIncrementalUpdateStatistics();

  /**
   * @return The call-able statements to be executed to update/recompute statistics for a given database.
   */
  public UpdateTableStatisticsData[] getIncrementalUpdateDatabaseStatisticsStatements();

  /**
   * Single entry point into updating statistics.
   * Encapsulates consideration of supports incremental update statistics.
   *
   * @param sampling - If true use JDBC sampling percentage instead of AUTO_SAMPLING
   * @param statsStatus - Used by incremental update statistics mechanism.
   * @param isAdHoc - If true, it indicates updating statistics during the loading 
   *                  phase else will be for the upgrade phase.
   * @param useJDBC - If true, statistics are updated through JDBC calls.
   * @param shouldUpdateIncrementalOnly - If true send incremental stats, else send full stats
   * @return - Count of statements executed.
   */
  public int updateDatabaseStatistics( boolean sampling, DBStatisticsStatus statsStatus, 
      boolean isAdHoc, boolean useJDBC, boolean shouldUpdateIncrementalOnly );

  /**
   * For the given table, obtain the correct SQL statement to be used to update index
   * statistics. If the table does not have indexes nor columns, null will be returned
   *
   * @param schema
   * @param table
   * @param columns
   * @return List
   */
  public List<String> getUpdateHistogramStatementsForJDBC( String schema, AbstractTable table,
      String... columns );

  /**
   * Method returns the configuration data for statistics which are needed to run update statistics SQL.
   *
   * @return The config data needed to run incremental update statistics SQL.
   */
  public DatabaseStatisticsConfig getDBStatisticsConfig();

  /**
   * Build and return the configuration data for statistics which are needed to run update statistics SQL.
   *
   * @return The config data needed to run incremental update statistics SQL.
   */
  public DatabaseStatisticsConfig buildDatabaseStatisticsConfig();

  /**
   * This method will update the row and block count for the schema tables used to track statistics for incrementally
   * updating statistics. Tables which already have row and block count already set will be skipped. All other tables
   * will have row and block count set to the actual sizes of tables.
   *
   * @param loaderIntegrityCheckContainer
   * @return List of tables which have had row and block count set.
   */
  public List<String> updateRowAndBlockCount( LoaderIntegrityCheckContainer loaderIntegrityCheckContainer );

  /**
   * Runs inside the caller's transaction, ahead of an INSERT ... SELECT on the given table. It is
   * paired with updateStatisticsWithinTXAfterInsertSelect, and both take the same table and
   * modification context.
   */
  public void updateStatisticsWithinTXBeforeInsertSelect( DBTable table, ModificationContext modificationContext );

  /**
   * Counterpart of updateStatisticsWithinTXBeforeInsertSelect, run in the same transaction once
   * the INSERT ... SELECT has executed.
   */
  public void updateStatisticsWithinTXAfterInsertSelect( DBTable table, ModificationContext modificationContext );

}
