package com.elnovio.pl.system.database.dbmsinstrumentation;

/**
 * A snapshot of the database server's activity counters, taken to measure what happened between
 * two points in time.
 */
public interface DBMSCounters {

  /**
   * The counters of this snapshot less those of the earlier one given.
   *
   * @param initialDBMSCounters The instance to take the differences with
   */
  public DBMSCounters getDiffs(DBMSCounters initialDBMSCounters);
}
