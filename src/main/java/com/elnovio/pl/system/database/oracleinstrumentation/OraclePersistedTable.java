/*
 * Declares what reporting code reads from a table or materialized view: its indexes, the queries
 * reaching the table or its indexes, the AWR plans and hot-object snapshots it took part in, and
 * ASH wait event counts filled through the add and increment methods.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import com.elnovio.commons.util.Nameable;

import java.util.List;
import java.util.Set;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;

/**
 * Common view over tables and materialized views, told apart by isTable. ASH IO wait events are
 * attached here and can be read per table or per index name.
 */
public interface OraclePersistedTable extends Nameable, Comparable<OraclePersistedTable> {
  List<SQLIDActionASHIOWaitEvent> getASHIOWaitEventsForTable();

  Set<ASHWaitEvent> getIOWaitEventsForIndexes();

  Set<ASHWaitEvent> getIOWaitEventsForTable();

  Set<ASHWaitEvent> getIOWaitEventsForLOBs();

  Set<String> getIndexNamesWithASHIOWaitEvents();

  List<OraclePersistedIndex> getIndexes();

  Set<OracleQuery> getQueriesAccessingTableOrIndexes();

  List<SQLIDActionASHIOWaitEvent> getASHIOWaitEventsForIndex(String indexName);

  /**
   * Rows are Object arrays, so callers must know the column layout the implementation fills.
   */
  List<Object[]> getAggregatedDBTimeForQueriesByIOWaitEvents();

  boolean isTable();

  void addASHIOWaitEvent(SQLIDActionASHIOWaitEvent ashIOWaitEvent);

  Map<Integer, Set<BigDecimal>> getAWRParticipatingPlans();

  Set<Integer> getAwrParticipatingHotObjectSnapIDs();

  void addSQLPlanDirective(SQLPlanDirective directive);

  OraclePersistedIndex getIndexByName(String indexName);

  Collection<OraclePersistedIndex> getIndexesSortedByName();

  /**
   * This is the only writer declared here for both count maps below, one keyed by the full wait
   * event and one by its core.
   */
  void incrementASHQueryWaitEventCount(ASHQueryWaitEvent ashQueryWaitEvent);

  Map<ASHQueryWaitEventCore, Integer> getAshQueryWaitEventCoreCounts();

  Map<ASHQueryWaitEvent, Integer> getAshQueryWaitEventCounts();
}
