package com.elnovio.pl.system.database.config;

import com.elnovio.pl.system.server.config.database.OraLobsXMLNode;
import com.elnovio.pl.system.server.config.database.OracleLobType;

import gw.util.CiHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Resolves Oracle LOB storage per table: a table's own ora-lobs entry, else the database-wide
 * ora-lobs entry, else SecureFile LOBs without caching.
 */
public class OraLobSettingsImpl {
  private final Map<String, OracleLobType> _lobTypesByTable = new CiHashMap<>();
  private final Map<String, Boolean> _lobCachingByTable = new CiHashMap<>();
  private OracleLobType _dbDefaultLobType = OraLobsXMLNode.ORA_DEFAULT_LOB_TYPE;
  private boolean _dbDefaultLobCaching = OraLobsXMLNode.ORA_DEFAULT_LOB_CACHING;

  /**
   * A null node, or an attribute left out, keeps the built-in default.
   */
  OraLobSettingsImpl(OraLobsXMLNode oraLobsXMLNode) {
    if (oraLobsXMLNode != null) {
      if (oraLobsXMLNode.getLobType() != null) {
        _dbDefaultLobType = oraLobsXMLNode.getLobType();
      }
      if (oraLobsXMLNode.isCached() != null) {
        _dbDefaultLobCaching = oraLobsXMLNode.isCached();
      }
    }
  }

  /**
   * Records the table's overrides. A null node or attribute records nothing for that setting.
   */
  void storeOraLobSetting(String tableName, OraLobsXMLNode oraLobsXMLNode) {
    if (oraLobsXMLNode != null) {
      if (oraLobsXMLNode.getLobType() != null) {
        _lobTypesByTable.put(tableName, oraLobsXMLNode.getLobType());
      }
      if (oraLobsXMLNode.isCached() != null) {
        _lobCachingByTable.put(tableName, oraLobsXMLNode.isCached());
      }
    }
  }

  OracleLobType getOraLobType(String tableName) {
    OracleLobType lobType = _lobTypesByTable.get(tableName);
    return lobType != null ? lobType : _dbDefaultLobType;
  }

  boolean getOraLobCaching(String tableName) {
    Boolean caching = _lobCachingByTable.get(tableName);
    return caching != null ? caching : _dbDefaultLobCaching;
  }

  /**
   * True when the database-wide LOB type is a SecureFile type, so every table without its own
   * override gets SecureFile LOBs.
   */
  public boolean isSecureFileLobsConfiguredForDatabase() {
    return _dbDefaultLobType != OracleLobType.BASIC;
  }

  /**
   * Tables whose own entry configures a SecureFile LOB type.
   */
  public List<String> getTablesConfiguredWithSecureFileLobs() {
    List<String> tables = new ArrayList<>();
    for (Map.Entry<String, OracleLobType> entry : _lobTypesByTable.entrySet()) {
      if (entry.getValue() != OracleLobType.BASIC) {
        tables.add(entry.getKey());
      }
    }
    return tables;
  }
}
