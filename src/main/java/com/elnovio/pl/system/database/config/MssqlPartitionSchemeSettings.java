/*
 * Keeps, per table name, the one index an SQL Server partition scheme is tied to, along with the
 * scheme name. Registration rejects a second entry for the same table and any index the data model
 * marks as spatial. Lookups return the stored pair, or null.
 */
package com.elnovio.pl.system.database.config;

import com.elnovio.pl.system.database.schema.IndexColumns;

import gw.api.locale.DisplayKey;
import gw.pl.exception.GWConfigurationException;
import gw.util.CiHashMap;

import java.util.Map;

public class MssqlPartitionSchemeSettings {

  private Map<String, MssqlTablePartitionSchemeConfig> _tablePartitionSchemeConfig = new CiHashMap<>();

  /**
   * The per-table check runs before the spatial check, so a second call for a table fails with the
   * only-one message even for a spatial index. A null dbIndexInfo skips the spatial check, and the
   * entry is stored.
   */
  public void addIndexPartitionScheme(String tableName, IndexColumns indexColumns, String partitionName, DBIndexInfo dbIndexInfo) {
    MssqlTablePartitionSchemeConfig tablePartitionSchemeConfig = _tablePartitionSchemeConfig.get(tableName);
    if (tablePartitionSchemeConfig != null) {
      throw new GWConfigurationException(DisplayKey.get(
              "Java.Database.DBException.SqlserverDDL.IndexPartitioningSchemeOnlyOne"));
    }
    if (dbIndexInfo != null && dbIndexInfo.isSpatial()) {
      throw new GWConfigurationException(DisplayKey.get(
              "Java.Database.DBException.SqlserverDDL.IndexPartitioningInvalidForSpatial", tableName, indexColumns.toString()));
    }
    _tablePartitionSchemeConfig.put(tableName, new MssqlTablePartitionSchemeConfig(indexColumns, partitionName));
  }

  /**
   * Returns null when no scheme was registered for the table.
   */
  public MssqlTablePartitionSchemeConfig getTablePartitionSchemeConfig(String tableName) {
    return _tablePartitionSchemeConfig.get(tableName);
  }

  /**
   * Only built by addIndexPartitionScheme through its private constructor, and it offers getters
   * alone.
   */
  public static class MssqlTablePartitionSchemeConfig {

    private IndexColumns _indexColumns;
    private String partitionScheme;

    private MssqlTablePartitionSchemeConfig(IndexColumns indexColumns, String partitionScheme) {
      _indexColumns = indexColumns;
      this.partitionScheme = partitionScheme;
    }


    public IndexColumns getIndexColumns() {
      return _indexColumns;
    }

    public String getPartitionScheme() {
      return partitionScheme;
    }
  }
}
