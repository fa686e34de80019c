package com.elnovio.pl.system.server.config.database;

/**
 * How Oracle stores LOB columns: as BasicFiles, as SecureFiles, or as SecureFiles compressed at
 * the medium level.
 */
public enum OracleLobType {
  BASIC("BASICFILE", ""),
  SECURE("SECUREFILE", "NOCOMPRESS"),
  SECURE_COMPRESSED("SECUREFILE", "COMPRESS MEDIUM");

  private final String _lobTypeSqlString;
  private final String _compressionSqlString;

  OracleLobType(String lobTypeSqlString, String compressionSqlString) {
    _lobTypeSqlString = lobTypeSqlString;
    _compressionSqlString = compressionSqlString;
  }

  /**
   * The storage keyword of the LOB clause (STORE AS ...).
   */
  public String getLobTypeSqlString() {
    return _lobTypeSqlString;
  }

  /**
   * The compression setting inside the LOB storage clause; empty for BasicFiles, which have none.
   */
  public String getCompressionSqlString() {
    return _compressionSqlString;
  }
}
