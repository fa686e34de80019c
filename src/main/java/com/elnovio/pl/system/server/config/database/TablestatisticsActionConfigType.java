/*
 * Allowed values of the tablestatistics action attribute, matched by constant name.
 */
package com.elnovio.pl.system.server.config.database;

public enum TablestatisticsActionConfigType {
  update, delete, keep, force
}
