/*
 * Actions a tablestatistics element may name; the constants are matched by exact name.
 */
package com.elnovio.pl.system.server.config;

public enum TablestatisticsActionConfigType {
  update, delete, keep
}
