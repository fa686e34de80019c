package com.elnovio.pl.system.server.config.database;

/**
 * Whether a partitioned Oracle index is partitioned with its table (LOCAL) or on its own (GLOBAL).
 */
public enum OracleIndexPartitioningLocality {
  LOCAL, GLOBAL
}
