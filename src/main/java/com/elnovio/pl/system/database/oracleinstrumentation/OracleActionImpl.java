/*
 * Collects everything known about one action on one instance. This covers the modules and queries
 * it ran, the sources it was found in, and DB time split by module. It also holds ASH samples
 * counted per query and per raw action name, plus the first and last sample times. Identity comes
 * from the part of the action name before the first hyphen, so raw names that differ only after
 * the hyphen map to the same action. getASHTime turns the sample count into time by scaling it
 * with a ratio from the context.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import com.elnovio.pl.system.database.awr.AWRContext;
import com.elnovio.pl.system.database.awr.AWRInfoBuilder;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OracleActionImpl
        extends OracleSafeFileNameableImpl
        implements OracleAction {
  private OracleInstance _oracleInstance;
  private Set<OracleModule> _modules = new HashSet<OracleModule>();
  private Set<OracleQuery> _parsedQueries = new HashSet<OracleQuery>();
  private Set<OracleQuery> _allQueries = new HashSet<OracleQuery>();
  private List<SQLIDActionASHWaitEvent> _ashWaitEvents = new ArrayList<SQLIDActionASHWaitEvent>();
  private Map<OracleModule, BigDecimal> _dbTimeByModule = new HashMap<OracleModule, BigDecimal>();
  private boolean _foundInASH;
  private boolean _foundInV$Tables;
  private boolean _foundInAWR;
  private BigDecimal _dbTimeByNullModule = BigDecimal.ZERO;
  private BigDecimal _nonSQLIDDBTime = BigDecimal.ZERO;
  private Map<OracleQuery, ASHResourceUsage> _ashResourceUsageByQuery = new HashMap<OracleQuery, ASHResourceUsage>();
  private List<AggregatedASHEventByActionAndTime> _ashEventsAggregatedByActionAndTime = new ArrayList<AggregatedASHEventByActionAndTime>();
  private List<SQLIDActionASHIOWaitEvent> _ashActionIOWaitEvents = new ArrayList<SQLIDActionASHIOWaitEvent>();
  private Map<OracleQuery, Integer> _queryASHEventCounts = new HashMap<OracleQuery, Integer>();
  private Map<String, Integer> _waitEventCountsByRawActionName = new HashMap<String, Integer>();
  private int _numWaitEvents;
  private int _nullSQLIDWaitEventCount;
  private Date _firstSampleTime;
  private Date _lastSampleTime;

  /**
   * The stored name is the trimmed one, and the instance's own module is always in the module set
   * from the start.
   */
  public OracleActionImpl(OracleInstance oracleInstance, String name) {
    super(getUsefulPartOfActionNameFromActionName(name));
    _oracleInstance = oracleInstance;

    _modules.add(oracleInstance.getOurModule());
  }

  /**
   * For example, "ORDER-123-X" gives "ORDER", a name with no hyphen is returned unchanged, and a
   * leading hyphen gives "".
   */
  public static String getUsefulPartOfActionNameFromActionName(String fullActionName) {
    if (fullActionName == null) {
      return null;
    }

    if (fullActionName.indexOf("-") == -1) {
      return fullActionName;
    } else {
      return fullActionName.substring(0, fullActionName.indexOf("-"));
    }
  }

  public OracleInstance getOracleInstance() {
    return _oracleInstance;
  }

  public Set<OracleModule> getModules() {
    return _modules;
  }

  public Set<OracleQuery> getParsedQueries() {
    return _parsedQueries;
  }

  public Set<OracleQuery> getAllQueries() {
    return _allQueries;
  }

  public void addParsedQuery(OracleQuery oracleQuery) {
    _parsedQueries.add(oracleQuery);
  }

  public void addQuery(OracleQuery oracleQuery) {
    _allQueries.add(oracleQuery);
  }

  public void markFoundInASH() {
    _foundInASH = true;
  }

  public boolean isFoundInASH() {
    return _foundInASH;
  }

  public void markFoundInAWR() {
    _foundInAWR = true;
  }

  public boolean isFoundInAWR() {
    return _foundInAWR;
  }

  public void markFoundInV$Tables() {
    _foundInV$Tables = true;
  }

  public boolean isFoundInV$Tables() {
    return _foundInV$Tables;
  }

  public void setNonSQLIDDBTime(BigDecimal dbTime) {
    _nonSQLIDDBTime = dbTime;
  }

  public BigDecimal getNonSQLIDDBTime() {
    return _nonSQLIDDBTime;
  }

  public void addASHWaitEvent(SQLIDActionASHWaitEvent ashWaitEvent) {
    _ashWaitEvents.add(ashWaitEvent);
  }

  public List<SQLIDActionASHWaitEvent> getASHWaitEvents() {
    return _ashWaitEvents;
  }

  public void addASHResourceUsageForQuery(ASHResourceUsage ashResourceUsage) {
    _ashResourceUsageByQuery.put(ashResourceUsage.getQuery(), ashResourceUsage);
  }

  public Collection<ASHResourceUsage> getASHResourceUsagesForActions() {
    return _ashResourceUsageByQuery.values();
  }

  public void addASHEventAggregatedByActionAndTime(AggregatedASHEventByActionAndTime aggregate) {
    _ashEventsAggregatedByActionAndTime.add(aggregate);
  }

  public List<AggregatedASHEventByActionAndTime> getAshEventsAggregatedByActionAndTime() {
    return _ashEventsAggregatedByActionAndTime;
  }

  public void addASHIOWaitEvent(SQLIDActionASHIOWaitEvent ashWaitEvent) {
    _ashActionIOWaitEvents.add(ashWaitEvent);
  }

  public List<SQLIDActionASHIOWaitEvent> getASHActionIOWaitEvents() {
    return _ashActionIOWaitEvents;
  }

  public void incrementDBTimeForModule(OracleModule module, BigDecimal dbTime) {
    // markFoundInASH must be called first when assertions are enabled.
    assert _foundInASH;
    if (module != null) {
      _modules.add(module);

      BigDecimal currDBTime = _dbTimeByModule.get(module);
      // A missing entry takes the passed value even if it is null; a stored null is later replaced
      // by the next value. getDBTimeForModule turns a null entry into zero.
      if (currDBTime == null) {
        _dbTimeByModule.put(module, dbTime);
      } else if (dbTime != null) {
        _dbTimeByModule.put(module, currDBTime.add(dbTime));
      }
    } else if (dbTime != null) {
      // A null module's time goes into one shared bucket, which starts at zero.
      _dbTimeByNullModule = _dbTimeByNullModule != null ? _dbTimeByNullModule.add(dbTime) : dbTime;
    }
  }

  public BigDecimal getDBTimeForModule(OracleModule module) {
    BigDecimal dbTime = null;
    if (module != null) {
      dbTime = _dbTimeByModule.get(module);
    } else {
      dbTime = _dbTimeByNullModule;
    }

    return dbTime != null ? dbTime : BigDecimal.ZERO;
  }

  /**
   * Ordering, hashing and equality all use the trimmed name, so "X-1" and "X-2" on this instance
   * are the same action.
   */
  public int compareTo(Object obj) {
    String otherName = ((OracleAction) obj).getName();
    return getName().compareTo(otherName);
  }

  public String toString() {
    return getName();
  }

  public int hashCode() {
    return getName().hashCode();
  }

  public boolean equals(Object obj) {
    // Only checked when assertions are enabled; otherwise a foreign type fails at the cast.
    assert obj instanceof OracleAction;
    String otherName = ((OracleAction) obj).getName();
    return getName().equals(otherName);
  }

  /**
   * One more ASH sample in which the query ran under this action.
   */
  public void incrementQueryASHEventCount(OracleQuery oracleQuery) {
    Integer count = _queryASHEventCounts.get(oracleQuery);
    _queryASHEventCounts.put(oracleQuery, count == null ? 1 : count + 1);
  }

  public Map<OracleQuery, Integer> getQueryASHEventCounts() {
    return _queryASHEventCounts;
  }

  /**
   * Sample times are taken in call order, as the ASH rows are read ordered by sample.
   */
  public void addASHEvent(String rawActionName, boolean nullSQLID, Date sampleTime) {
    // Counts are kept per untrimmed action name, so the separate raw names behind one trimmed
    // action can be told apart.
    Integer count = _waitEventCountsByRawActionName.get(rawActionName);
    _waitEventCountsByRawActionName.put(rawActionName, count == null ? 1 : count + 1);
    _numWaitEvents++;
    if (nullSQLID) {
      _nullSQLIDWaitEventCount++;
    }
    // If the first call passes a null time, the first time stays unset and the next non-null time
    // becomes the first.
    if (_firstSampleTime == null) {
      _firstSampleTime = sampleTime;
    }
    _lastSampleTime = sampleTime;
  }

  public int getNumWaitEvents() {
    return _numWaitEvents;
  }

  public int getNullSQLIDWaitEventCount() {
    return _nullSQLIDWaitEventCount;
  }

  public Map<String, Integer> getWaitEventCountsByRawActionName() {
    return _waitEventCountsByRawActionName;
  }

  public Date getFirstSampleTime() {
    return _firstSampleTime;
  }

  public Date getLastSampleTime() {
    return _lastSampleTime;
  }

  /**
   * Zero before any sample, or when a sample time was missing.
   */
  public BigDecimal getSampleTimeIntervalInSeconds() {
    if (_firstSampleTime == null || _lastSampleTime == null) {
      return BigDecimal.ZERO;
    }
    // Worked example: a first sample at 10:00:00.000 and a last at 10:00:02.500 give 2500 ms,
    // divided by 1000 to 3 places, which is 2.500. Out-of-order calls give a negative result.
    return new BigDecimal(_lastSampleTime.getTime() - _firstSampleTime.getTime())
        .divide(AWRInfoBuilder.DECIMAL_1000, 3, RoundingMode.HALF_EVEN);
  }

  /**
   * Worked example: 40 counted events with a ratio of 10 give 400.
   */
  public BigDecimal getASHTime(AWRContext context) {
    return new BigDecimal(_numWaitEvents).multiply(context.getAshDiskFilterRatio());
  }
}
