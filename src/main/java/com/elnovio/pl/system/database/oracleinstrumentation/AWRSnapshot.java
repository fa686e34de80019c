package com.elnovio.pl.system.database.oracleinstrumentation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One AWR snapshot of an instance, with what the AWR analysis collects for the interval that ends
 * at it: hot objects, ASH sample counts by query, wait event and action, and the deltas of the
 * sysstat, waitstat, sys time model and SQL summary statistics. Snapshots are ordered by ID.
 */
public class AWRSnapshot implements Comparable<AWRSnapshot> {

  private final Date _beginIntervalTime;
  private final String _description;
  private final int _id;
  private final Date _snapTime;
  private final Date _startupTime;
  private final boolean _persisted;

  private final List<OracleHotObject> _hotObjects = new ArrayList<OracleHotObject>();
  private final Map<OracleQuery, BigDecimal> _queryCounts = new HashMap<OracleQuery, BigDecimal>();
  private final Map<ASHWaitEvent, BigDecimal> _waitEventCounts = new HashMap<ASHWaitEvent, BigDecimal>();
  private final Map<OracleAction, BigDecimal> _actionCounts = new HashMap<OracleAction, BigDecimal>();
  private final Map<String, BigDecimal> _sysstats = new HashMap<String, BigDecimal>();
  private final Map<String, BigDecimal[]> _waitstats = new HashMap<String, BigDecimal[]>();
  private final Map<String, BigDecimal> _sysTimeModelDeltas = new HashMap<String, BigDecimal>();
  private BigDecimal[] _sqlSummary;

  public AWRSnapshot(Date beginIntervalTime, String description, int id, Date snapTime, Date startupTime, boolean persisted) {
    _beginIntervalTime = beginIntervalTime;
    _description = description;
    _id = id;
    _snapTime = snapTime;
    _startupTime = startupTime;
    _persisted = persisted;
  }

  /**
   * A snapshot with the same identity as the given one and none of its collected data, so that
   * each instance collects its own.
   */
  public AWRSnapshot(AWRSnapshot snapshot) {
    this(snapshot._beginIntervalTime, snapshot._description, snapshot._id, snapshot._snapTime, snapshot._startupTime, snapshot._persisted);
  }

  public int getId() {
    return _id;
  }

  /**
   * A snapshot with the same identity and times but none of the counts, for an instance that
   * gathers its own counts.
   */
  public AWRSnapshot newEmptyCopy() {
    return new AWRSnapshot(_beginIntervalTime, _description, _id, _snapTime, _startupTime, _persisted);
  }

  public void addHotObject(OracleHotObject hotObject) {
    _hotObjects.add(hotObject);
  }

  public List<OracleHotObject> getHotObjects() {
    return _hotObjects;
  }

  /**
   * The hot objects of this snapshot that belong to the named table; empty when there are none.
   */
  public List<OracleHotObject> getHotObjects(String tableName) {
    List<OracleHotObject> hotObjects = new ArrayList<OracleHotObject>();
    for (OracleHotObject hotObject : _hotObjects) {
      if (tableName != null && tableName.equals(hotObject.getTableName())) {
        hotObjects.add(hotObject);
      }
    }
    return hotObjects;
  }

  public void addQueryCount(OracleQuery query, BigDecimal count) {
    add(_queryCounts, query, count);
  }

  public Map<OracleQuery, BigDecimal> getQueryCounts() {
    return _queryCounts;
  }

  public void addWaitEventCount(ASHWaitEvent waitEvent, BigDecimal count) {
    add(_waitEventCounts, waitEvent, count);
  }

  public void addActionCount(OracleAction action, BigDecimal count) {
    add(_actionCounts, action, count);
  }

  /**
   * The action with the highest count in this snapshot, or null when no action was counted.
   */
  public OracleAction getTopAction() {
    OracleAction topAction = null;
    BigDecimal topCount = null;
    for (Map.Entry<OracleAction, BigDecimal> entry : _actionCounts.entrySet()) {
      if (topCount == null || entry.getValue().compareTo(topCount) > 0) {
        topAction = entry.getKey();
        topCount = entry.getValue();
      }
    }
    return topAction;
  }

  public void addSysstat(String statName, BigDecimal delta) {
    add(_sysstats, statName, delta);
  }

  public void addWaitstat(String className, BigDecimal waitCountDelta, BigDecimal timeDelta) {
    BigDecimal[] waitstat = _waitstats.get(className);
    if (waitstat == null) {
      _waitstats.put(className, new BigDecimal[] {waitCountDelta, timeDelta});
    } else {
      waitstat[0] = sum(waitstat[0], waitCountDelta);
      waitstat[1] = sum(waitstat[1], timeDelta);
    }
  }

  public void addSysTimeModelDelta(String statName, BigDecimal delta) {
    add(_sysTimeModelDeltas, statName, delta);
  }

  public void addSqlSummary(BigDecimal totalSql, BigDecimal totalSqlDelta,
                            BigDecimal totalSqlMem, BigDecimal totalSqlMemDelta,
                            BigDecimal singleUseSql, BigDecimal singleUseSqlDelta,
                            BigDecimal singleUseSqlMem, BigDecimal singleUseSqlMemDelta) {
    _sqlSummary = new BigDecimal[] {totalSql, totalSqlDelta, totalSqlMem, totalSqlMemDelta,
        singleUseSql, singleUseSqlDelta, singleUseSqlMem, singleUseSqlMemDelta};
  }

  @Override
  public int compareTo(AWRSnapshot other) {
    return Integer.compare(_id, other._id);
  }

  private static <K> void add(Map<K, BigDecimal> counts, K key, BigDecimal count) {
    counts.put(key, sum(counts.get(key), count));
  }

  private static BigDecimal sum(BigDecimal total, BigDecimal value) {
    if (total == null) {
      return value;
    }
    return value == null ? total : total.add(value);
  }
}
