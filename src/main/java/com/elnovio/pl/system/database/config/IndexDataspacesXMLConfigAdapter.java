package com.elnovio.pl.system.database.config;

/**
 * Simple representation of the key columns of an index and its tablespace.
 */
interface IndexDataspacesXMLConfigAdapter {

  String getKeyColumns();

  /**
   * Filegroup on MSSQL, tablespace on Oracle and PostgreSQL.
   */
  String getIndexTablespace();

}
