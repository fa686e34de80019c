package com.elnovio.pl.system.server.config.database;

/**
 * How an Oracle table is partitioned: by hash of a column, or by range of a date column in
 * intervals of a fixed length.
 */
public enum OracleTablePartitioningType {
  HASH, DATE_INTERVAL
}
