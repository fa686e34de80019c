/*
 * Lists the three index partitioning kinds: hash, range and local.
 */
package com.elnovio.pl.system.server.config.database;

public enum OracleIndexPartitioningType {
   HASH,
   RANGE,
   LOCAL
}
