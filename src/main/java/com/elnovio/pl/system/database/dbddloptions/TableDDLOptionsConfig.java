/*
 * Holds one table's DDL options: its own table and index compression overrides and its index
 * configs. The overrides stay null until set, which the database config treats as inherit. Index
 * configs are stored twice, in a multimap keyed by the lowercased first key column for key-based
 * lookup and in a case-insensitive map keyed by index name. The lookups from a column-based index
 * or a primary key both reduce to an array of key names and reuse the ordered match in
 * getIndexDDLOptionsConfig(String[]).
 */
package com.elnovio.pl.system.database.dbddloptions;

import com.google.common.collect.ArrayListMultimap;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DBKeyColumn;
import com.elnovio.pl.system.database.datamodel.DBPrimaryKey;
import com.elnovio.pl.system.server.config.DatabaseIndexCompressionType;
import com.elnovio.pl.system.server.config.DatabaseTableCompressionType;
import com.elnovio.pl.system.server.config.Databasetableddloptions;

import gw.util.CaseInsensitiveHashMap;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class TableDDLOptionsConfig {
  private String _name;
  /**
   * A multimap, so several indexes that share a leading column can all be kept. Keys are
   * lowercased on both insert and lookup.
   */
  private ArrayListMultimap<String, IndexDDLOptionsConfig> _indexesByFirstKeyName = ArrayListMultimap.create();
  /**
   * Adding a second index under the same name, ignoring case, replaces the earlier entry here.
   */
  private Map<String, IndexDDLOptionsConfig> _indexesByIndexName = new CaseInsensitiveHashMap();
  private DatabaseDDLOptionsConfig _databaseDDLOptionsConfig;
  private Databasetableddloptions _tableddloptions;
  private DatabaseTableCompressionType _tableCompressionType;
  private DatabaseIndexCompressionType _indexCompressionType;

  public TableDDLOptionsConfig(String name, Databasetableddloptions tableddloptions) {
    _name = name;
    _tableddloptions = tableddloptions;
  }

  public String getName() {
    return _name;
  }

  public DatabaseTableCompressionType getTableCompressionType() {
    return _tableCompressionType;
  }

  public void setTableCompressionType(DatabaseTableCompressionType tableCompressionType) {
    _tableCompressionType = tableCompressionType;
  }

  public DatabaseIndexCompressionType getIndexCompressionType() {
    return _indexCompressionType;
  }

  public void setIndexCompressionType(DatabaseIndexCompressionType indexCompressionType) {
    _indexCompressionType = indexCompressionType;
  }

  public Collection<IndexDDLOptionsConfig> getIndexDDLOptionsConfigs() {
    return _indexesByFirstKeyName.values();
  }

  protected void setDatabaseDDLOptionsConfig(DatabaseDDLOptionsConfig databaseDDLOptionsConfig) {
    _databaseDDLOptionsConfig = databaseDDLOptionsConfig;
  }

  /**
   * Needs at least one key column, because an empty array throws ArrayIndexOutOfBoundsException.
   */
  public void addIndexDDLOptionsConfig(String name, IndexDDLOptionsConfig indexDDLOptionsConfig) {
    String firstKeyColumn = indexDDLOptionsConfig.getKeyColumnNames()[0];
    _indexesByFirstKeyName.put(firstKeyColumn.toLowerCase(), indexDDLOptionsConfig);
    _indexesByIndexName.put(name, indexDDLOptionsConfig);
  }

  public IndexDDLOptionsConfig getIndexDDLOptionsConfig(DBColumnBasedIndex columnBasedIndex) {
    DBKeyColumn[] keyColumns = columnBasedIndex.getKeyColumns();
    String[] keyColumnNames = new String[keyColumns.length];
    for (int ctr = 0; ctr < keyColumns.length; ctr++) {
      DBKeyColumn keyColumn = keyColumns[ctr];
      keyColumnNames[ctr] = keyColumn.getName();
    }
    return getIndexDDLOptionsConfig(keyColumnNames);
  }

  public IndexDDLOptionsConfig getIndexDDLOptionsConfig(String name) {
    return _indexesByIndexName.get(name);
  }

  /**
   * Only the primary key's single key column is used for the match.
   */
  public IndexDDLOptionsConfig getIndexDDLOptionsConfig(DBPrimaryKey primaryKey, int defaultSamplingPercentage) {
    String[] keyColumnNames = new String[]{primaryKey.getKeyColumn().getName()};
    return getIndexDDLOptionsConfig(keyColumnNames);
  }

  /**
   * Returns the first config in insertion order whose key names have the same count and match
   * position by position, ignoring case. For example, a config with (A, B) matches a request for
   * (a, b) but not (a) or (a, C). Returns null when nothing matches.
   */
  public IndexDDLOptionsConfig getIndexDDLOptionsConfig(String[] keyColumnNames) {
    String firstKeyColumn = keyColumnNames[0];
    List<IndexDDLOptionsConfig> indexes = _indexesByFirstKeyName.get(firstKeyColumn.toLowerCase());
    if (indexes != null) {
      for (IndexDDLOptionsConfig indexConfig : indexes) {
        String[] configKeyColumnNames = indexConfig.getKeyColumnNames();
        if (configKeyColumnNames.length != keyColumnNames.length) {
          continue;
        }
        // The loop breaks at the first mismatch, and it returns only when the last position is
        // reached after all earlier positions matched.
        for (int keyCtr = 0; keyCtr < configKeyColumnNames.length; keyCtr++) {
          String configKeyColumnName = configKeyColumnNames[keyCtr];
          String keyColumnname = keyColumnNames[keyCtr];
          if (!configKeyColumnName.equalsIgnoreCase(keyColumnname)) {
            break;
          }
          if (keyCtr == configKeyColumnNames.length - 1) {
            return indexConfig;
          }
        }
      }
    }
    return null;
  }
}
