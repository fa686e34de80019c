package com.elnovio.pl.system.server.config.database;

/**
 * SQL Server data compression of a table or index; the name is the DATA_COMPRESSION value.
 */
public enum MssqlCompressionType {
  NONE, ROW, PAGE;

  public boolean isNONE() {
    return this == NONE;
  }
}
