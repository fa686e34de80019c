package com.elnovio.pl.system.database.config;

import com.elnovio.pl.system.server.config.database.OracleTableCompressionType;

/**
 * Oracle table and index compression as configured in the DDL settings.
 */
public interface OraCompressionSettings {

  OracleTableCompressionType getTableCompression(String tableName);

  boolean isIndexCompressed(String tableName, String[] keyNames, boolean... sortAscending);

  /**
   * Every key column is taken as ascending.
   */
  boolean isIndexCompressed(String tableName, String... keyNames);
}
