package com.elnovio.pl.system.database.dbstatistics;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.ColumnBasedIndexSchema;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.instrumentation.SQLInstrumentor;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.server.config.Databasestatistics;

import gw.api.webservice.maintenanceTools.UpdateTableStatisticsData;

import java.util.List;

/**
 *  DB Statistics support interface. Used by DBStatisticsManager to wrap
 *  different kinds of databases.
 */
public interface DBStatisticsSupport
{
  // Defaults taken from the database statistics config definitions.
  // Percentage of a table sampled when collecting statistics.
  final static public int DEFAULT_SAMPLING_PERCENTAGE = Integer.valueOf(Databasestatistics.SAMPLINGPERCENTAGE.getDefault());
  // Degree of parallelism when computing statistics.
  final static public int DEFAULT_DEGREE = Integer.valueOf(Databasestatistics.DATABASEDEGREE.getDefault());
  // Number of threads in each app server.
  final static public int DEFAULT_NUM_APP_SERVER_THREADS = Integer.valueOf(Databasestatistics.NUMAPPSERVERTHREADS.getDefault());
  // Percentage of changed data in a table above which incremental updates are done.
  final static public int DEFAULT_INCREMENTAL_UPDATE_THRESHOLD_PERCENT = Integer.valueOf(Databasestatistics.INCREMENTALUPDATETHRESHOLDPERCENT.getDefault());

  /**
   * Gets the default percentage of a table that should be sampled for collect statistics.
   */
  public int getDefaultSamplingPercentage();

  /**
   * Gets the default degree of parallelism when computing statistics.
   */
  public int getDefaultDegree();

  /**
   * Gets the default number of App Server threads.
   */
  public int getDefaultNumAppServerThreads();

  /**
   * Gets the default percent value used as input when updating statistics for a table.
   * @return Percent value
   */
  public int getDefaultIncrementalUpdateThresholdPercent();

  /**
   * Get the default number of histograms buckets when updating statistics for a table.
   * @return Number of histograms buckets.
   */
  public int getDefaultNumberOfHistogramBuckets();

  /**
   * Gets the update statistics data for <code>table</code>.
   * @param table The table to get statistics data for.
   */
  public DBStatisticsTableWrapper getUpdateTableStatisticsData(AbstractTable table);

  /**
   * Gets the SQL that reads table information for incremental update statistics.
   * @param thresholdPercent The incremental update threshold percentage.
   * @return The SQL query.
   */
  public String getIncrementalUpdateStatisticsTableInfoSQL(int thresholdPercent);

  /**
   * Gets the SQL that reads table information for update statistics.
   * @return The SQL query.
   */
  public String getUpdateStatisticsTableInfoSQL();

  /**
   * Get the SQL statement for updating statistic information for <code>table</code>.
   *
   * @param schemaName The name of the schema.
   * @param table The table to get the update statement for.
   * @return Wrapper object for generated update statistics SQL statement(s) for the provided table.
   */
  public DBStatisticsTableWrapper getUpdateStatisticsStatements(final String schemaName, final AbstractTable table);

  /**
   * Gets the JDBC statements for analyzing the specified <code>table</code>.
   *
   * @param schemaName The name of the schema.
   * @param table The table to get the update statement for.
   * @return Wrapper object for generated update statistics SQL statement(s) for the provided table.
   */
  DBStatisticsTableWrapper getUpdateStatisticsStatementsForJDBC(final String schemaName, AbstractTable table);

  /**
   * Gets the JDBC statements for deleting statistics for the specified <code>table</code>.
   *
   * @param schemaName The name of the schema.
   * @param table The table to get the delete statement for.
   * @return Wrapper object for generated delete statistics statement for the provided table.
   */
  public DBStatisticsTableWrapper getDeleteStatisticsStatementsForJDBC(final String schemaName, final AbstractTable table);

  /**
   * Updates statistic information for <code>table</code>.
   *
   * @param table The table to update statistics for.
   */
  void updateDatabaseStatistics(SQLInstrumentor instrumentor, final String schemaName, AbstractTable table);

  /**
   * Gets the update statistics SQL statements for <code>table</code>.
   *
   * @param table The table to get the update statements for.
   * @return The update statistics SQL statements.
   */
  List<WrappedSQLStatement> getUpdateDatabaseStatisticsStatements(final String schemaName, final AbstractTable table);
  /**
   * Deletes the given DatabaseUpdateStats record.
   *
   * @param databaseUpdateStats Key of the record to delete.
   */
  void deleteUpdateDatabaseStatistics(Key databaseUpdateStats);

  /**
   * Delete the statistic information for <code>table</code>.
   *
   * @param table The table to delete statistics for.
   */
  public void deleteDatabaseStatistics(SQLInstrumentor instrumentor, final String schemaName, final AbstractTable table);

  /**
   * Download the updated statistic information for the given DatabaseUpdateStats row.
   *
   * @param databaseUpdateStatsID Unique ID of DatabaseUpdateStats row
   */
  public void downloadUpdateDatabaseStatistics(int databaseUpdateStatsID);

  /**
   * Collect and update statistics for <code>table</code> using JDBC.
   *
   * @param instrumentor Used to run the statements.
   * @param table The table to compute statistics on.
   */
  public void updateDatabaseStatisticsThruJDBC(SQLInstrumentor instrumentor, AbstractTable table);

  /**
   *  Indicates whether the database supports update statistics through JDBC.
   * @return <b>true</b> if the database supports update statistics through JDBC,
   *   <b>false</b> otherwise.
   */
  public boolean supportsUpdateStatisticsThruJDBC();

  /**
   * Indicates whether the UpdateStatisticsThruJDBC should use a CallableStatement to run the update.
   *
   * @return True if a CallableStatement should be used to update statistics.
   */
  public boolean useCallableStatementToUpdateStatistics();

  /**
   * Gets the statements for updating database statistics.
   */
  public UpdateTableStatisticsData[] getUpdateDatabaseStatisticsStatements();

  /**
   * Indicates whether the database supports incremental update statistics.
   *
   * @return <b>true</b> if the database supports incremental update statistics, <b>false</b> otherwise.
   */
  public boolean supportsIncrementalUpdateStatistics();

  /**
   * Gets the statements for incrementally updating database statistics.
   */
  public UpdateTableStatisticsData[] getIncrementalUpdateDatabaseStatisticsStatements();

  /**
   * Update statistical information in tables, indexes and/or histograms.
   * @param incremental Indicates whether to perform incremental updates.
   * @param status Holder for the execution status.
   * @param analyzeTables whether to analyze tables or not.
   * @param analyzeIndexes whether to analyze indexes or not.
   * @param analyzeHistograms whether to analyze histograms or not.
   * @return Result code of the update.
   */
  public int updateDatabaseStatistics(final boolean incremental, final DBStatisticsStatus status, final boolean analyzeTables, final boolean analyzeIndexes, final boolean analyzeHistograms);

  /**
   * Collect and update statistics for <code>tableSchema</code> and/or <code>indexSchema </code> depending on
   * contents using JDBC.
   */
  public void updateDatabaseStatisticsThruJDBC(TableSchema tableSchema, ColumnBasedIndexSchema indexSchema);
}
