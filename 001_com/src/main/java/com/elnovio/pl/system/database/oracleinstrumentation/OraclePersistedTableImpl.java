/*
 * Collects, for one named table, the ASH I/O wait events recorded against the table itself, its
 * indexes and its LOBs, plus the queries that access it, and turns them into per-query rows of
 * database time. addASHIOWaitEvent routes each event by object type into per-object lists and into
 * per-category sets of distinct wait events. getAggregatedDBTimeForQueriesByIOWaitEvents then uses
 * the table-level set as its column list and sums each query's table events into it. The queries
 * covered are this table's accessing queries merged with those of each index returned by
 * getIndexes().
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import com.elnovio.commons.util.Nameable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class OraclePersistedTableImpl implements Nameable, Comparable<OraclePersistedTable>, OraclePersistedTable {
  private String _name;

  /**
   * Keyed by LOB object name; each list keeps the events for that LOB in the order they were
   * added.
   */
  private Map<String, List<SQLIDActionASHIOWaitEvent>> _ashIOWaitEventsForLOBs = new HashMap<String, List<SQLIDActionASHIOWaitEvent>>();
  private List<SQLIDActionASHIOWaitEvent> _ashIOWaitEventsForTable = new ArrayList<SQLIDActionASHIOWaitEvent>();
  private Map<String, List<SQLIDActionASHIOWaitEvent>> _ashIOWaitEventsForIndexes = new HashMap<String, List<SQLIDActionASHIOWaitEvent>>();
  /**
   * Distinct wait events seen per category; the table-level set fixes the columns of the
   * aggregated rows.
   */
  private Set<ASHWaitEvent> _ioWaitEventsForTable = new HashSet<ASHWaitEvent>();
  private Set<ASHWaitEvent> _ioWaitEventsForIndexes = new HashSet<ASHWaitEvent>();
  private Set<ASHWaitEvent> _ioWaitEventsForLOBs = new HashSet<ASHWaitEvent>();

  private Set<OracleQuery> _accessingQueries = new HashSet<OracleQuery>();

  protected OraclePersistedTableImpl(String name) {
    _name = name;
  }

  public String getName() {
    return _name;
  }

  /**
   * Ordering, hashing and equality depend only on the name, so two instances with the same name
   * count as the same table in sets and maps.
   */
  public int compareTo(OraclePersistedTable o) {
    return _name.compareTo(o.getName());
  }

  public int hashCode() {
    return _name.hashCode();
  }

  public boolean equals(Object obj) {
    OraclePersistedTable other = (OraclePersistedTable) obj;

    return _name.equals(other.getName());
  }

  /**
   * Object types other than "TABLE", "INDEX" and "LOB" are dropped. For INDEX and LOB the per-name
   * list is created on first use, so an index that never gets an event never appears in
   * getIndexNamesWithASHIOWaitEvents().
   */
  public void addASHIOWaitEvent(SQLIDActionASHIOWaitEvent ashWaitEvent) {
    String objectType = ashWaitEvent.getObjectType();
    String objectName = ashWaitEvent.getObjectName();
    if (objectType.equals("TABLE")) {
      _ashIOWaitEventsForTable.add(ashWaitEvent);

      _ioWaitEventsForTable.add(ashWaitEvent.getEvent());

    } else if (objectType.equals("INDEX")) {
      List<SQLIDActionASHIOWaitEvent> waitEvents = _ashIOWaitEventsForIndexes.get(objectName);
      if (waitEvents == null) {
        waitEvents = new ArrayList<SQLIDActionASHIOWaitEvent>();
        _ashIOWaitEventsForIndexes.put(objectName, waitEvents);
      }
      waitEvents.add(ashWaitEvent);

      _ioWaitEventsForIndexes.add(ashWaitEvent.getEvent());

    } else if (objectType.equals("LOB")) {
      List<SQLIDActionASHIOWaitEvent> waitEvents = _ashIOWaitEventsForLOBs.get(objectName);
      if (waitEvents == null) {
        waitEvents = new ArrayList<SQLIDActionASHIOWaitEvent>();
        _ashIOWaitEventsForLOBs.put(objectName, waitEvents);
      }
      waitEvents.add(ashWaitEvent);

      _ioWaitEventsForLOBs.add(ashWaitEvent.getEvent());

    }
  }

  public List<SQLIDActionASHIOWaitEvent> getASHIOWaitEventsForTable() {
    return _ashIOWaitEventsForTable;
  }

  public Set<ASHWaitEvent> getIOWaitEventsForIndexes() {
    return _ioWaitEventsForIndexes;
  }

  public Set<ASHWaitEvent> getIOWaitEventsForLOBs() {
    return _ioWaitEventsForLOBs;
  }

  public Set<ASHWaitEvent> getIOWaitEventsForTable() {
    return _ioWaitEventsForTable;
  }

  public Set<String> getIndexNamesWithASHIOWaitEvents() {
    return _ashIOWaitEventsForIndexes.keySet();
  }

  /**
   * Returns null for an index name that never received an event.
   */
  public List<SQLIDActionASHIOWaitEvent> getASHIOWaitEventsForIndex(String indexName) {
    return _ashIOWaitEventsForIndexes.get(indexName);
  }

  /**
   * Builds one row per query that has table-level events: the SQL ID, then one summed db time per
   * table wait event, then the query text. With table events E1 and E2 and a query whose events
   * are E1 2.0, E1 1.5 and E2 0.5, the row is [id, 3.5, 0.5, text], with cells in the set's
   * iteration order. Queries with no table events are skipped.
   */
  public List<Object[]> getAggregatedDBTimeForQueriesByIOWaitEvents() {
    List<Object[]> data = new ArrayList<Object[]>();
    for (OracleQuery query : getQueriesAccessingTableOrIndexes()) {
      List<SQLIDActionASHIOWaitEvent> actionIOEvents = query.getASHActionIOWaitEventsForTable(this, "TABLE");
      if (actionIOEvents.size() == 0) {
        continue;
      }
      Map<ASHWaitEvent, BigDecimal> aggregatedDBTimeByWaitEvent = new HashMap<ASHWaitEvent, BigDecimal>();

      // Seeding every column with zero gives a 0 cell for events the query never waited on. Each
      // event in the query's list must already be in the table set, because the sum below reads
      // the seeded value without a null check.
      for (ASHWaitEvent event : getIOWaitEventsForTable()) {
        aggregatedDBTimeByWaitEvent.put(event, BigDecimal.ZERO);
      }

      for (SQLIDActionASHIOWaitEvent queryActionEvent : actionIOEvents) {
        ASHWaitEvent event = queryActionEvent.getEvent();
        BigDecimal dbTime = queryActionEvent.getDbTime();
        BigDecimal aggregatedDBTime = aggregatedDBTimeByWaitEvent.get(event).add(dbTime);
        aggregatedDBTimeByWaitEvent.put(event, aggregatedDBTime);
      }

      // The two extra slots hold the SQL ID at index 0 and the query text in the last position.
      Object[] dataRow = new Object[getIOWaitEventsForTable().size() + 2];
      data.add(dataRow);
      dataRow[0] = query.getSQLID();
      int ctr = 1;
      // Iterates the same set as the seeding loop, so while the set is unchanged the cells line up
      // with the columns of every other row.
      for (ASHWaitEvent event : getIOWaitEventsForTable()) {
        dataRow[ctr++] = aggregatedDBTimeByWaitEvent.get(event);
      }
      dataRow[ctr] = query.getQueryText();
    }
    return data;
  }

  public void addAccessingQuery(OracleQuery oracleQuery) {
    _accessingQueries.add(oracleQuery);
  }

  public Set<OracleQuery> getAccessingQueries() {
    return _accessingQueries;
  }

  /**
   * Builds a fresh set on each call; a query that reaches both the table and one of its indexes
   * collapses through the queries' own equality.
   */
  public Set<OracleQuery> getQueriesAccessingTableOrIndexes() {
    Set<OracleQuery> allQueries = new HashSet<OracleQuery>();
    allQueries.addAll(getAccessingQueries());

    for (OraclePersistedIndex oracleIndex : getIndexes()) {
      allQueries.addAll(oracleIndex.getAccessingQueries());
    }
    
    return allQueries;
  }

}
