/*
 * Base class for a named table-like object that gathers ASH and AWR diagnostics from outside
 * callers. ASH I/O wait events are sorted by object type into table, per-index and per-LOB lists,
 * and ASH query wait events are counted per query, per event, per event core and per index.
 * Subclasses supply the indexes through getIndexes and getIndexByName, which the union of
 * accessing queries and the index-level counts rely on. SQL plan directives are kept as a list, a
 * set of IDs and ID sets grouped by reason. The occurrence-ordered query list and the per-query
 * I/O table are derived from the stored data when requested.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import com.elnovio.commons.util.Nameable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

abstract class OraclePersistedTableImpl extends OracleSafeFileNameableImpl implements Nameable, Comparable<OraclePersistedTable>, OraclePersistedTable {
  /**
   * Keyed by object name; each list keeps LOB wait events in arrival order.
   */
  private Map<String, List<SQLIDActionASHIOWaitEvent>> _ashIOWaitEventsForLOBs = new HashMap();
  private List<SQLIDActionASHIOWaitEvent> _ashIOWaitEventsForTable = new ArrayList();
  private Map<String, List<SQLIDActionASHIOWaitEvent>> _ashIOWaitEventsForIndexes = new HashMap();
  /**
   * Distinct wait events seen on the table; getAggregatedDBTimeForQueriesByIOWaitEvents uses them
   * as the report's columns.
   */
  private Set<ASHWaitEvent> _ioWaitEventsForTable = new HashSet();
  private Set<ASHWaitEvent> _ioWaitEventsForIndexes = new HashSet();
  private Set<ASHWaitEvent> _ioWaitEventsForLOBs = new HashSet();
  private Set<OracleQuery> _accessingQueries = new HashSet();
  private Set<OracleQuery> _accessingQueriesFromASH = new HashSet();
  /**
   * Filled lazily by getAccessingQueriesFromASHOrderedByNumOccurrencesDesc and reused on later
   * calls.
   */
  private List<OracleQuery> _accessingQueriesFromASHOrderedByNumOccurrencesDesc = new ArrayList();
  private Map<ASHQueryWaitEvent, Integer> _ashQueryWaitEventCounts = new HashMap();
  private Map<ASHQueryWaitEventCore, Integer> _ashQueryWaitEventCoreCounts = new HashMap();
  private Map<OraclePersistedIndex, Map<OracleQuery, Integer>> _countsByQueryAndIndex = new HashMap();
  /**
   * Counts every ASH query wait event per query, whatever the object type; only this map drives
   * the occurrence ordering.
   */
  private Map<OracleQuery, Integer> _allCountsByQuery = new HashMap();
  /**
   * Counts per query only the events whose object type is "TABLE".
   */
  private Map<OracleQuery, Integer> _countsByQuery = new HashMap();
  private Set<Integer> _awrParticipatingHotObjectSnapIDs = new TreeSet();
  private Map<Integer, Set<BigDecimal>> _awrParticipatingPlans = new TreeMap();
  private List<SQLPlanDirective> _sqlPlanDirectives = new ArrayList();
  private Set<String> _sqlPlanDirectiveIDs = new HashSet();
  private Map<String, Set<String>> _sqlPlanDirectiveIDsByReason = new HashMap();

  protected OraclePersistedTableImpl(String name) {
    super(name);
  }

  public Map<Integer, Set<BigDecimal>> getAWRParticipatingPlans() {
    return this._awrParticipatingPlans;
  }

  public Set<Integer> getAwrParticipatingHotObjectSnapIDs() {
    return this._awrParticipatingHotObjectSnapIDs;
  }

  /**
   * Orders by name only, matching equals and hashCode.
   */
  public int compareTo(OraclePersistedTable o) {
    return this.getName().compareTo(o.getName());
  }

  public int hashCode() {
    return this.getName().hashCode();
  }

  /**
   * Equal only to an object of exactly the same runtime class with the same name, so two
   * subclasses with equal names stay unequal.
   */
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    } else if (obj != null && this.getClass() == obj.getClass()) {
      OraclePersistedTable other = (OraclePersistedTable)obj;
      return this.getName().equals(other.getName());
    } else {
      return false;
    }
  }

  /**
   * Routes the event by object type: "TABLE" goes to the table list, "INDEX" and "LOB" to lists
   * keyed by object name, each created on first use, and the wait event is added to the matching
   * distinct set. Any other type is dropped.
   */
  public void addASHIOWaitEvent(SQLIDActionASHIOWaitEvent ashWaitEvent) {
    String objectType = ashWaitEvent.getObjectType();
    String objectName = ashWaitEvent.getObjectName();
    List waitEvents;
    if (objectType.equals("TABLE")) {
      this._ashIOWaitEventsForTable.add(ashWaitEvent);
      this._ioWaitEventsForTable.add(ashWaitEvent.getEvent());
    } else if (objectType.equals("INDEX")) {
      waitEvents = (List)this._ashIOWaitEventsForIndexes.get(objectName);
      if (waitEvents == null) {
        waitEvents = new ArrayList();
        this._ashIOWaitEventsForIndexes.put(objectName, waitEvents);
      }

      waitEvents.add(ashWaitEvent);
      this._ioWaitEventsForIndexes.add(ashWaitEvent.getEvent());
    } else if (objectType.equals("LOB")) {
      waitEvents = (List)this._ashIOWaitEventsForLOBs.get(objectName);
      if (waitEvents == null) {
        waitEvents = new ArrayList();
        this._ashIOWaitEventsForLOBs.put(objectName, waitEvents);
      }

      waitEvents.add(ashWaitEvent);
      this._ioWaitEventsForLOBs.add(ashWaitEvent.getEvent());
    }

  }

  public List<SQLIDActionASHIOWaitEvent> getASHIOWaitEventsForTable() {
    return this._ashIOWaitEventsForTable;
  }

  public Set<ASHWaitEvent> getIOWaitEventsForIndexes() {
    return this._ioWaitEventsForIndexes;
  }

  public Set<ASHWaitEvent> getIOWaitEventsForLOBs() {
    return this._ioWaitEventsForLOBs;
  }

  public Set<ASHWaitEvent> getIOWaitEventsForTable() {
    return this._ioWaitEventsForTable;
  }

  public Set<String> getIndexNamesWithASHIOWaitEvents() {
    // A live key view; only indexes that received at least one "INDEX" event appear here.
    return this._ashIOWaitEventsForIndexes.keySet();
  }

  public List<SQLIDActionASHIOWaitEvent> getASHIOWaitEventsForIndex(String indexName) {
    // Returns null for an index name with no recorded events.
    return (List)this._ashIOWaitEventsForIndexes.get(indexName);
  }

  /**
   * Builds one row per accessing query that has table I/O events, laid out as SQL ID, one
   * aggregated DB time per distinct table wait event, then query text. With two table wait events
   * a row has four cells: SQL ID at 0, times at 1 and 2, text at 3. Queries with no such events
   * produce no row.
   */
  public List<Object[]> getAggregatedDBTimeForQueriesByIOWaitEvents() {
    List<Object[]> data = new ArrayList();
    Iterator queryIterator = this.getQueriesAccessingTableOrIndexes().iterator();

    while(queryIterator.hasNext()) {
      OracleQuery query = (OracleQuery)queryIterator.next();
      List<SQLIDActionASHIOWaitEvent> actionIOEvents = query.getASHActionIOWaitEventsForTable(this, "TABLE");
      if (actionIOEvents.size() != 0) {
        Map<ASHWaitEvent, BigDecimal> aggregatedDBTimeByWaitEvent = new HashMap();

        ASHWaitEvent event;
        // Seeds every table wait event with zero so each column gets a value even when this query
        // never waited on that event.
        for(Iterator tableEventIterator = this.getIOWaitEventsForTable().iterator(); tableEventIterator.hasNext(); aggregatedDBTimeByWaitEvent.put(event, BigDecimal.ZERO)) {
          event = (ASHWaitEvent)tableEventIterator.next();
        }

        BigDecimal aggregatedDBTime;
        // Sums DB time per event in the update clause; two events of the same kind with 2 and 3
        // give 5.
        for(Iterator actionEventIterator = actionIOEvents.iterator(); actionEventIterator.hasNext(); aggregatedDBTimeByWaitEvent.put(event, aggregatedDBTime)) {
          SQLIDActionASHIOWaitEvent queryActionEvent = (SQLIDActionASHIOWaitEvent)actionEventIterator.next();
          event = queryActionEvent.getEvent();
          BigDecimal dbTime = queryActionEvent.getDbTime();
          aggregatedDBTime = aggregatedDBTimeByWaitEvent.get(event).add(dbTime);
        }

        Object[] dataRow = new Object[this.getIOWaitEventsForTable().size() + 2];
        data.add(dataRow);
        dataRow[0] = query.getSQLID();
        int ctr = 1;

        // Walks the same unchanged set as the seeding loop, so the cells follow one fixed event
        // order for every row built in this call.
        for(Iterator rowEventIterator = this.getIOWaitEventsForTable().iterator(); rowEventIterator.hasNext(); dataRow[ctr++] = (BigDecimal)aggregatedDBTimeByWaitEvent.get(event)) {
          event = (ASHWaitEvent)rowEventIterator.next();
        }

        dataRow[ctr] = query.getQueryText();
      }
    }

    return data;
  }

  public void addAccessingQuery(OracleQuery oracleQuery) {
    this._accessingQueries.add(oracleQuery);
  }

  public Set<OracleQuery> getAccessingQueries() {
    return this._accessingQueries;
  }

  /**
   * Returns a new set joining the queries that access the table with each index's accessing
   * queries; a query reached both ways appears once.
   */
  public Set<OracleQuery> getQueriesAccessingTableOrIndexes() {
    Set<OracleQuery> allQueries = new HashSet(this.getAccessingQueries());
    Iterator indexIterator = this.getIndexes().iterator();

    while(indexIterator.hasNext()) {
      OraclePersistedIndex oracleIndex = (OraclePersistedIndex)indexIterator.next();
      allQueries.addAll(oracleIndex.getAccessingQueries());
    }

    return allQueries;
  }

  /**
   * Every event bumps the all-events count for its query, its own count and its core's count. Only
   * "TABLE" events add to the per-query table count, and "INDEX" events add to the count for the
   * named index. For a query with two TABLE events and one INDEX event, the all-events count is 3
   * and the table count is 2.
   */
  public void incrementASHQueryWaitEventCount(ASHQueryWaitEvent ashQueryWaitEvent) {
    this._accessingQueriesFromASH.add(ashQueryWaitEvent.getOracleQuery());
    Integer cnt = this._allCountsByQuery.get(ashQueryWaitEvent.getOracleQuery());
    if (cnt == null) {
      this._allCountsByQuery.put(ashQueryWaitEvent.getOracleQuery(), 1);
    } else {
      this._allCountsByQuery.put(ashQueryWaitEvent.getOracleQuery(), cnt = cnt + 1);
    }

    cnt = this._ashQueryWaitEventCounts.get(ashQueryWaitEvent);
    if (cnt == null) {
      this._ashQueryWaitEventCounts.put(ashQueryWaitEvent, 1);
    } else {
      this._ashQueryWaitEventCounts.put(ashQueryWaitEvent, cnt = cnt + 1);
    }

    ASHQueryWaitEventCore core = ashQueryWaitEvent.getASHQueryWaitEventCore();
    cnt = this._ashQueryWaitEventCoreCounts.get(core);
    if (cnt == null) {
      this._ashQueryWaitEventCoreCounts.put(core, 1);
    } else {
      this._ashQueryWaitEventCoreCounts.put(core, cnt = cnt + 1);
    }

    String objectType = ashQueryWaitEvent.getObjectType();
    if (objectType.equals("TABLE")) {
      Integer count = this._countsByQuery.get(ashQueryWaitEvent.getOracleQuery());
      if (count == null) {
        this._countsByQuery.put(ashQueryWaitEvent.getOracleQuery(), 1);
      } else {
        this._countsByQuery.put(ashQueryWaitEvent.getOracleQuery(), count = count + 1);
      }
    } else if (objectType.equals("INDEX")) {
      // An index name that getIndexByName cannot resolve leaves the per-index counts unchanged,
      // although the earlier totals were already incremented.
      OraclePersistedIndex index = this.getIndexByName(ashQueryWaitEvent.getObjectName());
      if (index != null) {
        Map<OracleQuery, Integer> countsByQuery = (Map)this._countsByQueryAndIndex.get(index);
        if (countsByQuery == null) {
          countsByQuery = new HashMap();
          this._countsByQueryAndIndex.put(index, countsByQuery);
        }

        Integer count = (Integer)((Map)countsByQuery).get(ashQueryWaitEvent.getOracleQuery());
        if (count == null) {
          ((Map)countsByQuery).put(ashQueryWaitEvent.getOracleQuery(), 1);
        } else {
          ((Map)countsByQuery).put(ashQueryWaitEvent.getOracleQuery(), count = count + 1);
        }
      }
    }

  }

  public Map<ASHQueryWaitEventCore, Integer> getAshQueryWaitEventCoreCounts() {
    return this._ashQueryWaitEventCoreCounts;
  }

  public Map<ASHQueryWaitEvent, Integer> getAshQueryWaitEventCounts() {
    return this._ashQueryWaitEventCounts;
  }

  public Map<OracleQuery, Integer> getCountsByQuery() {
    return this._countsByQuery;
  }

  public Map<OraclePersistedIndex, Map<OracleQuery, Integer>> getCountsByQueryAndIndex() {
    return this._countsByQueryAndIndex;
  }

  public Set<OracleQuery> getAccessingQueriesFromASH() {
    return this._accessingQueriesFromASH;
  }

  /**
   * Sorts queries by their all-events count, highest first, on the first call that finds the cache
   * empty, then returns the cached list. Counts added after that call are not reflected, so call
   * it once all events are in. With no counts the list stays empty and is rebuilt on each call.
   */
  public List<OracleQuery> getAccessingQueriesFromASHOrderedByNumOccurrencesDesc() {
    if (this._accessingQueriesFromASHOrderedByNumOccurrencesDesc.size() == 0) {
      OraclePersistedTableImpl.QueryOccurrencePair[] pairs = new OraclePersistedTableImpl.QueryOccurrencePair[this._allCountsByQuery.size()];
      int ctr = 0;

      OraclePersistedTableImpl.QueryOccurrencePair pair;
      for(Iterator entryIterator = this._allCountsByQuery.entrySet().iterator(); entryIterator.hasNext(); pairs[ctr++] = pair) {
        Entry<OracleQuery, Integer> entry = (Entry)entryIterator.next();
        pair = new OraclePersistedTableImpl.QueryOccurrencePair(entry.getKey(), entry.getValue());
      }

      Arrays.sort(pairs, new OraclePersistedTableImpl.QueryOccurrencePairDescComparator());

      for(int i = 0; i < pairs.length; ++i) {
        this._accessingQueriesFromASHOrderedByNumOccurrencesDesc.add(pairs[i].getQuery());
      }
    }

    return this._accessingQueriesFromASHOrderedByNumOccurrencesDesc;
  }

  /**
   * The list keeps every directive passed in, duplicates included, while the ID set and the
   * per-reason sets store each ID only once.
   */
  public void addSQLPlanDirective(SQLPlanDirective directive) {
    this._sqlPlanDirectives.add(directive);
    String directiveID = directive.getDirectiveID();
    this._sqlPlanDirectiveIDs.add(directiveID);
    String reason = directive.getReason();
    Set directiveIDs = (Set)this._sqlPlanDirectiveIDsByReason.get(reason);
    if (directiveIDs == null) {
      directiveIDs = new HashSet();
      this._sqlPlanDirectiveIDsByReason.put(reason, directiveIDs);
    }

    directiveIDs.add(directiveID);
  }

  public List<SQLPlanDirective> getSQLPlanDirectives() {
    return this._sqlPlanDirectives;
  }

  public Set<String> getSQLPlanDirectiveIDs() {
    return this._sqlPlanDirectiveIDs;
  }

  public Map<String, Set<String>> getSqlPlanDirectiveIDsByReason() {
    return this._sqlPlanDirectiveIDsByReason;
  }

  /**
   * Counts distinct directive IDs for the reason, and 0 for a reason never seen.
   */
  public int getNumSQLPlanDirectives(String reason) {
    Set<String> directiveIDs = (Set)this._sqlPlanDirectiveIDsByReason.get(reason);
    return directiveIDs == null ? 0 : directiveIDs.size();
  }

  private static class QueryOccurrencePairDescComparator implements Comparator<OraclePersistedTableImpl.QueryOccurrencePair> {
    private QueryOccurrencePairDescComparator() {
    }

    /**
     * Orders by occurrences descending, breaking ties by SQL ID descending. Given counts Q1=5 with
     * SQL ID "a", Q2=3 and Q3=5 with SQL ID "c", the order is Q3, Q1, Q2.
     */
    public int compare(OraclePersistedTableImpl.QueryOccurrencePair o1, OraclePersistedTableImpl.QueryOccurrencePair o2) {
      int first = o1.getOccurrences().compareTo(o2.getOccurrences());
      if (first != 0) {
        return -1 * first;
      } else {
        return -1 * o1.getQuery().getSQLID().compareTo(o2.getQuery().getSQLID());
      }
    }
  }

  /**
   * Pairs a query with its all-events count so both can be sorted together.
   */
  private static class QueryOccurrencePair {
    private OracleQuery _query;
    private Integer _occurrences;

    private QueryOccurrencePair(OracleQuery query, Integer occurrences) {
      this._occurrences = occurrences;
      this._query = query;
    }

    public Integer getOccurrences() {
      return this._occurrences;
    }

    public OracleQuery getQuery() {
      return this._query;
    }
  }
}
