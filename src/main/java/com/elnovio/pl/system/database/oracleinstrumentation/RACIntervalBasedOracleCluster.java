/*
 * Declares what an interval-based RAC cluster adds to IntervalBasedOracleCluster: a driver SQL
 * script and its directory, cross-instance query, action and table collections, attachment of AWR
 * query result types, referenced table names, and I/O statistics by segment, table and tablespace.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import com.elnovio.pl.system.database.awr.AWRContext;

import java.util.Collection;
import java.util.Set;

public interface RACIntervalBasedOracleCluster extends IntervalBasedOracleCluster {

  String getSQLScriptForCluster(AWRContext context);

  String getSQLScriptsDirectory();

  /**
   * Must run before the getAllOracleCluster* methods and addQueryTypeResultsToQueries have any
   * objects to work with.
   */
  void buildCrossInstanceObjects(AWRContext context,
                                 RACIntervalBasedOracleCluster oracleCluster);

  Collection<OracleClusterQuery> getAllOracleClusterQueries();

  String getQueryDirectory();

  Collection<OracleClusterAction> getAllOracleClusterActions();

  Collection<OracleClusterTable> getAllOracleClusterTables();

  void addQueryTypeResultsToQueries(AWRContext context,
                                    RACIntervalBasedOracleCluster oracleCluster);

  Set<String> getAllReferencedTableNames();

  Collection<IOStatisticsBySegment> getObjectIOStatistics(boolean awrStats);

  Collection<IOStatisticsByTablespaceAndTable> getTableAndTableSpaceIOStatistics(boolean awrStats);

  Collection<IOStatisticsByTable> getTableIOStatistics(boolean awrStats);
}
