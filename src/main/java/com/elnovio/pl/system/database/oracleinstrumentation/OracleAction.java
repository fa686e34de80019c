package com.elnovio.pl.system.database.oracleinstrumentation;

import com.elnovio.commons.util.Nameable;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.Map;

/**
 * Comparable is used raw, so compareTo accepts any Object.
 */
public interface OracleAction extends Comparable, Nameable, SafeFileNameable 
{

  /**
   * Getter for the modules associated with this action.
   *
   * @return Set<OracleModule> the modules for the action.
   */
  public Set<OracleModule> getModules();

  /**
   * Gets the set of queries that were parsed for this action.
   * 
   * @return the set of queries.
   */
  public Set<OracleQuery> getParsedQueries();

  /**
   * Adds the specified query to the list of "parsed queries" for this action.
   * 
   * @param query the query to add
   */
  void addParsedQuery( OracleQuery query );

  // ----------------------------------------------------------------------
  // Query Methods
  // ----------------------------------------------------------------------
  /**
   * Gets the set of all queries for this action.
   * 
   * @return the set of queries.
   */
  public Set<OracleQuery> getAllQueries();

  /**
   * Adds a query to the list of all queries for this action.
   * 
   * @param query the query to add
   */
  void addQuery( OracleQuery query );

  /**
   * Increments the DBTime for the specified module.
   * 
   * @param oracleModule the module
   * @param dbTime the DBTime to add
   */
  public void incrementDBTimeForModule( OracleModule oracleModule, BigDecimal dbTime );

  /**
   * Gets the total DB Time for the specified module.
   * 
   * @param oracleModule the module
   */
  public BigDecimal getDBTimeForModule( OracleModule oracleModule );

  /**
   * Getter for the name of the action.
   *
   * @return String action name.
   */
  @Override
  public String getName();

  /**
   * The found-in flags have mark methods only, and no way to clear them through this interface.
   * Each records one source, ASH, AWR or V$ tables, where the action appeared.
   */
  public void markFoundInASH();

  public boolean isFoundInASH();

  public void markFoundInAWR();

  public boolean isFoundInAWR();

  public void markFoundInV$Tables();

  public boolean isFoundInV$Tables();

  /*
   * DBTime that is not attributed to any SQL_ID.
   */
  public void setNonSQLIDDBTime( BigDecimal nonSQLIDDBTime );

  public BigDecimal getNonSQLIDDBTime();

  /**
   * Accumulates ASH wait events, which are returned by getASHWaitEvents.
   */
  public void addASHWaitEvent( SQLIDActionASHWaitEvent oracleASHWaitEvent );

  public List<SQLIDActionASHWaitEvent> getASHWaitEvents();

  /**
   * Adds an ASHResourceUsage for this action
   * 
   * @param actionEvent - the ASHResourceUsage to add
   */
  public void addASHResourceUsageForQuery( ASHResourceUsage actionEvent );

  /**
   * Returns the usages added through addASHResourceUsageForQuery, despite the difference in names.
   */
  public Collection<ASHResourceUsage> getASHResourceUsagesForActions();

  /**
   * Paired with getAshEventsAggregatedByActionAndTime, which returns what is added here.
   */
  public void addASHEventAggregatedByActionAndTime( AggregatedASHEventByActionAndTime oracleASHEventAggregatedByActionAndTime );

  public List<AggregatedASHEventByActionAndTime> getAshEventsAggregatedByActionAndTime();

  /**
   * Paired with getASHActionIOWaitEvents.
   */
  public void addASHIOWaitEvent( SQLIDActionASHIOWaitEvent sqlIDActionASHIOWaitEvent );

  public List<SQLIDActionASHIOWaitEvent> getASHActionIOWaitEvents();

  /**
   * Get the Oracle instance we belong to.
   * @return Oracle Instance
   */
  public OracleInstance getOracleInstance();

  void incrementQueryASHEventCount(OracleQuery oracleQuery);

  Map<OracleQuery, Integer> getQueryASHEventCounts();

  /**
   * Records one ASH sample row run under this action: the action name as found in ASH, whether
   * the row had no SQL ID, and its sample time.
   */
  void addASHEvent( String rawActionName, boolean nullSQLID, java.util.Date sampleTime );

  int getNumWaitEvents();

  int getNullSQLIDWaitEventCount();

  Map<String, Integer> getWaitEventCountsByRawActionName();

  java.util.Date getFirstSampleTime();

  java.util.Date getLastSampleTime();

  BigDecimal getSampleTimeIntervalInSeconds();

  BigDecimal getASHTime( com.elnovio.pl.system.database.awr.AWRContext context );
}
