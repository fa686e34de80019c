/*
 * Holds at most one partition scheme per table, together with the index columns it applies to.
 * Entries are added while the DDL settings are built and are looked up by table name afterwards.
 */
package com.elnovio.pl.system.database.config;

import com.elnovio.pl.system.database.schema.IndexColumns;
import com.elnovio.pl.system.locale.PLDisplayKeys;

import gw.pl.exception.GWConfigurationException;
import gw.util.CiHashMap;

import java.util.Map;

/**
 * Keep track of Sqlserver partition scheme settings
 */
public class MssqlPartitionSchemeSettings
{
  /**
   * Maps each table name to its single partitioned index. A table with no partitioning has no
   * entry.
   */
  private Map<String, MssqlTablePartitionSchemeConfig> _tablePartitionSchemeConfig = new CiHashMap<String, MssqlTablePartitionSchemeConfig>();

  public static class MssqlTablePartitionSchemeConfig
  {

    private IndexColumns _indexColumns;
    private String partitionScheme;

    private MssqlTablePartitionSchemeConfig(IndexColumns indexColumns, String partitionScheme) {
      _indexColumns = indexColumns;
      this.partitionScheme = partitionScheme;
    }

    /**
     * The index columns associated with this partition scheme
     */
    public IndexColumns getIndexColumns() {
      return _indexColumns;
    }

    public String getPartitionScheme() {
      return partitionScheme;
    }
  }

  /**
   * Rejects a second scheme for a table even if it is for a different index. A spatial index is
   * also refused. When dbIndexInfo is null, the spatial check is skipped.
   */
  public void addIndexPartitionScheme(String tableName, IndexColumns indexColumns, String partitionName, DBIndexInfo dbIndexInfo)
  {
    MssqlTablePartitionSchemeConfig tablePartitionSchemeConfig = _tablePartitionSchemeConfig.get(tableName);
    if (tablePartitionSchemeConfig != null) {
      throw new GWConfigurationException(PLDisplayKeys.Java_Database_DBException_SqlserverDDL_IndexPartitioningSchemeOnlyOne.localize());
    }

    if (dbIndexInfo != null && dbIndexInfo.isSpatial()) {
      throw new GWConfigurationException(PLDisplayKeys.Java_Database_DBException_SqlserverDDL_IndexPartitioningInvalidForSpatial.localize(tableName, indexColumns.toString()));
    }

    _tablePartitionSchemeConfig.put(tableName, new MssqlTablePartitionSchemeConfig(indexColumns, partitionName));
  }

  /**
   * Returns null for a table that has no partition scheme configured.
   */
  public MssqlTablePartitionSchemeConfig getTablePartitionSchemeConfig(String tableName)
  {
    return _tablePartitionSchemeConfig.get(tableName);
  }

}
