package com.elnovio.pl.system.database.config;

import com.elnovio.pl.system.server.config.database.MssqlCompressionType;

/**
 * SQL Server table and index compression as configured in the DDL settings.
 */
public interface MssqlCompressionSettings {

  MssqlCompressionType getTableCompression(String tableName);

  MssqlCompressionType getIndexCompression(String tableName, String[] keyNames, boolean... sortAscending);

  /**
   * Every key column is taken as ascending.
   */
  MssqlCompressionType getIndexCompression(String tableName, String... keyNames);
}
