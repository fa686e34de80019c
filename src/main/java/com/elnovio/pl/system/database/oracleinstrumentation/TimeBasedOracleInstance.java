package com.elnovio.pl.system.database.oracleinstrumentation;

import com.elnovio.pl.system.database.dbmsinstrumentation.DBMSCounters;

import java.util.Date;

/**
 * An Oracle instance whose data covers a time range and is built from ASH, rather than from the
 * interval between two AWR snapshots.
 */
public interface TimeBasedOracleInstance extends OracleInstance {

  /**
   * Stores the counters and builds the queries, actions and wait events of the instance from the
   * ASH samples of its time range.
   */
  void buildObjectsFromASH(DBMSCounters initialDBMSCounters);

  Date getBeginTime();

  Date getEndTime();
}
