package com.elnovio.pl.system.server.config.database;

/**
 * The length of each interval of a date-interval partitioned Oracle table.
 */
public enum OracleDateIntervalPartitioningLength {
  DAILY, WEEKLY, MONTHLY, QUARTERLY, YEARLY
}
