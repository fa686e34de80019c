package com.elnovio.pl.system.database.oracleinstrumentation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One Active Session History sample of an instance, identified by its sample time and sample ID,
 * with what the sessions active in it were doing: one wait event per session, and the queries
 * and actions those sessions ran. The ASH listeners fill it row by row, one row per session.
 */
public class ASHSampleTimeAndID {
  private final Date _sampleTime;
  private final BigDecimal _sampleID;
  /**
   * Counts kept in first-seen order, so ties for "most common" go to the one seen first.
   */
  private final Map<ASHWaitEvent, Integer> _waitEventCounts = new LinkedHashMap<ASHWaitEvent, Integer>();
  private final Map<OracleQuery, Integer> _queryCounts = new LinkedHashMap<OracleQuery, Integer>();
  private final Map<OracleAction, Integer> _actionCounts = new LinkedHashMap<OracleAction, Integer>();
  private int _numNullSQLIDs;

  public ASHSampleTimeAndID(Date sampleTime, BigDecimal sampleID) {
    _sampleTime = sampleTime;
    _sampleID = sampleID;
  }

  public Date getSampleTime() {
    return _sampleTime;
  }

  public BigDecimal getSampleID() {
    return _sampleID;
  }

  public void addWaitEvent(ASHWaitEvent waitEvent) {
    increment(_waitEventCounts, waitEvent);
  }

  public void addQuery(OracleQuery query) {
    increment(_queryCounts, query);
  }

  /**
   * A session in this sample that ran no SQL statement.
   */
  public void addNullSQLID() {
    _numNullSQLIDs++;
  }

  public void addAction(OracleAction action) {
    increment(_actionCounts, action);
  }

  /**
   * The number of sessions active in this sample, one wait event each.
   */
  public int getNumWaitEvents() {
    int total = 0;
    for (Integer count : _waitEventCounts.values()) {
      total += count;
    }
    return total;
  }

  public int getNumNullSQLIDs() {
    return _numNullSQLIDs;
  }

  public ASHWaitEvent getMostCommonWaitEvent() {
    return getMostCommon(_waitEventCounts);
  }

  public OracleQuery getMostCommonQuery() {
    return getMostCommon(_queryCounts);
  }

  public OracleAction getMostCommonAction() {
    return getMostCommon(_actionCounts);
  }

  /**
   * E.g. "db file sequential read (3), CPU + Wait for CPU (1)", most common first.
   */
  public String getWaitEventsAndCountString() {
    List<String> names = new ArrayList<String>();
    for (Map.Entry<ASHWaitEvent, Integer> entry : sortedByCount(_waitEventCounts)) {
      names.add(entry.getKey().getName() + " (" + entry.getValue() + ")");
    }
    return String.join(", ", names);
  }

  public String getSqlidsAndCountString() {
    List<String> names = new ArrayList<String>();
    for (Map.Entry<OracleQuery, Integer> entry : sortedByCount(_queryCounts)) {
      names.add(entry.getKey().getSQLID() + " (" + entry.getValue() + ")");
    }
    return String.join(", ", names);
  }

  public String getActionsAndCountsString() {
    List<String> names = new ArrayList<String>();
    for (Map.Entry<OracleAction, Integer> entry : sortedByCount(_actionCounts)) {
      names.add(entry.getKey().getName() + " (" + entry.getValue() + ")");
    }
    return String.join(", ", names);
  }

  private static <T> void increment(Map<T, Integer> counts, T key) {
    Integer count = counts.get(key);
    counts.put(key, count == null ? 1 : count + 1);
  }

  /**
   * Null when nothing was counted.
   */
  private static <T> T getMostCommon(Map<T, Integer> counts) {
    T mostCommon = null;
    int max = 0;
    for (Map.Entry<T, Integer> entry : counts.entrySet()) {
      if (entry.getValue() > max) {
        max = entry.getValue();
        mostCommon = entry.getKey();
      }
    }
    return mostCommon;
  }

  private static <T> List<Map.Entry<T, Integer>> sortedByCount(Map<T, Integer> counts) {
    List<Map.Entry<T, Integer>> entries = new ArrayList<Map.Entry<T, Integer>>(counts.entrySet());
    entries.sort((a, b) -> b.getValue().compareTo(a.getValue()));
    return entries;
  }
}
