package com.elnovio.pl.system.database.oracleinstrumentation;

import java.util.Date;
import java.util.List;

/**
 * An instance whose data covers one interval between two snapshots. It also collects the queries
 * that differ between the begin and end AWR and ASH snapshots, and any exceeded resource usage
 * limits.
 */
public interface IntervalBasedOracleInstance
  extends OracleInstance
{
  /**
   * The begin snapshot ID of the interval covered by this object.
   */
  int getBeginSnapID();

  /**
   * The end snapshot ID of the interval covered by this object.
   */
  int getEndSnapID();

  /**
   * Adds an OracleIntervalResourceUsageLimit for this OracleInstance
   *
   * @param usage - the exceeded OracleIntervalResourceUsageLimit
   */
  void addOracleIntervalResourceUsageLimit( OracleIntervalResourceUsageLimit usage );

  /**
   * Returns a List of the OracleQueryStubs that are missing from the "end" AWR snapshot
   *
   * @return - List of the OracleQueryStubs that are missing from the "end" AWR snapshot
   */
  List<OracleQueryStub> getQueriesMissingFromAWREndSnapshot();

  /**
   * Returns a List of the OracleQueryStubs that are missing from the "end" ASH snapshot
   *
   * @return - List of the OracleQueryStubs that are missing from the "end" ASH snapshot
   */
  List<OracleQueryStub> getQueriesMissingFromASHEndSnapshot();

  /**
   * Returns a list of all OracleQuerys that are new to the "end" AWR snapshot
   *
   * @return - list of all OracleQuerys that are new to the "end" AWR snapshot
   */
  List<OracleQuery> getQueriesNewToAWREndSnapshot();

  /**
   * Returns a list of all OracleQuerys that are new to the "end" ASH snapshot
   *
   * @return - list of all OracleQuerys that are new to the "end" ASH snapshot
   */
  List<OracleQuery> getQueriesNewToASHEndSnapshot();

  /**
   * Returns the List of exceeded OracleIntervalResourceUsageLimits for the OracleInstance
   *
   * @return - the List of exceeded OracleIntervalResourceUsageLimits for the OracleInstance
   */
  List<OracleIntervalResourceUsageLimit> getOracleIntervalResourceUsageLimits();

  void addOracleIntervalResizeInfo( OracleIntervalResizeInfo resizeInfo );

  List<OracleIntervalResizeInfo> getOracleIntervalResizeInfo();

  /**
   * Adds a OracleQueryStub to the list of OracleQueryStubs that are missing from the "end" AWR snapshot
   *
   * @param oracleQueryStub - a OracleQueryStub that is missing from the "end" AWR snapshot
   */
  void addQueryMissingFromEndAWRSnapshot( OracleQueryStubImpl oracleQueryStub );

  /**
   * Adds a OracleQueryStub to the list of OracleQueryStubs that are missing from the "end" ASH snapshot
   *
   * @param oracleQueryStub - a OracleQueryStub that is missing from the "end" ASH snapshot
   */
  void addQueryMissingFromEndASHSnapshot( OracleQueryStubImpl oracleQueryStub );

  /**
   * Adds an OracleQuery that is in the "end" AWR snapshot, but not the "begin" AWR snapshot
   *
   * @param query - a OracleQuery that is in the "end" AWR snapshot, but not the "begin" AWR snapshot
   */
  void addQueryNewToAWREndSnapshot( OracleQuery query );

  /**
   * Adds an OracleQuery that is in the "end" ASH snapshot, but not the "begin" ASH snapshot
   *
   * @param query - a OracleQuery that is in the "end" ASH snapshot, but not the "begin" ASH snapshot
   */
  void addQueryNewToASHEndSnapshot( OracleQuery query );

  /**
   * Sets the begin time when the AWR report interval started
   *
   * @param beginIntervalTime - begin time when the AWR report interval started
   */
  void setBeginIntervalTime( Date beginIntervalTime );

  /**
   * Returns the value last given to setBeginIntervalTime.
   */
  Date getBeginIntervalTime();

  /**
   * Sets the end time when the AWR report interval ended
   *
   * @param endIntervalTime - end time when the AWR report interval ended
   */
  void setEndIntervalTime( Date endIntervalTime );

  /**
   * Returns the value last given to setEndIntervalTime.
   */
  Date getEndIntervalTime();
}
