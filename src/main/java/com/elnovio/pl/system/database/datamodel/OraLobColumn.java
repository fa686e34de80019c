package com.elnovio.pl.system.database.datamodel;

/**
 * One LOB column of the current schema as Oracle reports it in USER_LOBS: the SECUREFILE, CACHE
 * and COMPRESSION columns hold Oracle's own text values (for example YES/NO, NO/YES/CACHEREADS,
 * NONE/NO/LOW/MEDIUM/HIGH).
 */
public class OraLobColumn {

  private final String _tableName;
  private final String _lobColumnName;
  private final String _secureFile;
  private final String _cache;
  private final String _compression;

  public OraLobColumn(String tableName, String lobColumnName, String secureFile, String cache, String compression) {
    _tableName = tableName;
    _lobColumnName = lobColumnName;
    _secureFile = secureFile;
    _cache = cache;
    _compression = compression;
  }

  public String getTableName() {
    return _tableName;
  }

  public String getLobColumnName() {
    return _lobColumnName;
  }

  public boolean isSecureFile() {
    return "YES".equalsIgnoreCase(_secureFile);
  }

  /**
   * CACHEREADS caches the LOB for reads only, so only YES counts as cached.
   */
  public boolean isCached() {
    return "YES".equalsIgnoreCase(_cache);
  }

  /**
   * BasicFile LOBs report NONE, uncompressed SecureFile LOBs report NO.
   */
  public boolean isCompressed() {
    return _compression != null && !"NONE".equalsIgnoreCase(_compression) && !"NO".equalsIgnoreCase(_compression);
  }

  public String getCompressionLevel() {
    return _compression;
  }
}
