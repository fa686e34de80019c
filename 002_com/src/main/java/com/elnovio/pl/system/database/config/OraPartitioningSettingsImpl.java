/*
 * Holds partitioning settings per table and per index, and checks each setting against the data
 * model as it is stored. Table settings are hash or date interval, one per table name. Index
 * settings are kept in a second map of table name to index column set. A table's settings must be
 * stored before its indexes, because LOCAL index partitioning copies the column and partition
 * count from the table. After the explicit indexes, hash-partitioned tables keyed on the ID column
 * get default settings for the ID and PublicID indexes wherever none are stored. Lookups return
 * null when nothing, or a null setting, was stored.
 */
package com.elnovio.pl.system.database.config;

import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.schema.IndexColumns;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.server.config.database.OraIndexDdlXMLNode;
import com.elnovio.pl.system.server.config.database.OraIndexPartitioningXMLNode;
import com.elnovio.pl.system.server.config.database.OraIndexRangePartitionXMLNode;
import com.elnovio.pl.system.server.config.database.OraTableDateIntervalPartitioningXMLNode;
import com.elnovio.pl.system.server.config.database.OraTableHashPartitioningXMLNode;
import com.elnovio.pl.system.server.config.database.OracleIndexPartitioningType;

import gw.api.util.ArrayUtil;
import gw.datatype.IDataType;
import gw.datatype.JdbcType;
import entity.KeyableBean;
import gw.util.CiHashMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class OraPartitioningSettingsImpl {
  /**
   * One settings object per table name; a later store for the same name replaces the earlier one.
   */
  private CiHashMap<String, OraTablePartitioningSettings> _tablesByName = new CiHashMap<String, OraTablePartitioningSettings>();

  // table to index to value
  private Map<String, HashMap<IndexColumns, OraIndexPartitioningSettings>> _indexesByTableName = new CiHashMap<String, HashMap<IndexColumns, OraIndexPartitioningSettings>>();

  OraTablePartitioningSettings getOraTablePartitioningSettings(String tableName) {
    return _tablesByName.get(tableName);
  }

  /**
   * Returns null both for an unknown table and for an index whose stored setting is null, so
   * callers cannot tell the two apart.
   */
  OraIndexPartitioningSettings getOraIndexPartitioningSettings(String tableName, IndexColumns indexColumns) {
    HashMap<IndexColumns, OraIndexPartitioningSettings> indexSettingsByColumns = _indexesByTableName.get(tableName);
    if (indexSettingsByColumns == null) {
      return null;
    }

    return indexSettingsByColumns.get(indexColumns);
  }

  /**
   * Builds an IndexColumns from the names, so lookups match by the same equality used when
   * storing.
   */
  OraIndexPartitioningSettings getOraIndexPartitioningSettings(String tableName, String... indexColumnNames) {
    return getOraIndexPartitioningSettings(tableName, new IndexColumns(indexColumnNames));
  }

  /**
   * Check the table hash partitioning config against the datamodel and store it for retrieval later.
   *
   * @param table
   * @param oraTableHashPartitioningXMLNode
   * @return the hash column used, or null if no hash partitioning is configured
   */
  String storeOraTableHashPartitioningSettings(AbstractTable table,
                                               OraTableHashPartitioningXMLNode oraTableHashPartitioningXMLNode) {
    // Stays null, and so tells the caller that no hash partitioning exists, when the node or the
    // table is null.
    String hashColumn = null;

    // if empty, just do nothing
    if (oraTableHashPartitioningXMLNode != null && table != null) {
      hashColumn = oraTableHashPartitioningXMLNode.getHashColumn();

      // With no column in the XML, only a keyable DBTable can be hash partitioned; it falls back
      // to the ID column.
      if (hashColumn == null) {
        // use internalID if present
        if (!(table instanceof DBTable) || !InternalMethods.asIEntityTypeInternal(((DBTable) table).getType()).isKeyable()) {
          // Also thrown for any AbstractTable that is not a DBTable.
          throw new IllegalArgumentException(PLDisplayKeys.Java_Database_Configuration_TablePartition_HashColumnNotSpecified.localize(table.getName()));
        }

        // A column named explicitly must instead exist on the table, which the else branch checks.
        hashColumn = KeyableBean.ID_DYNPROP.getColumnName();
      } else if (table.getDBColumn(hashColumn) == null) {
        throw new IllegalArgumentException(PLDisplayKeys.Java_Database_Configuration_TablePartition_InvalidColumn.localize(table.getName(), hashColumn));
      }

      int numPartitions = oraTableHashPartitioningXMLNode.getNumPartitions();

      // Allowed number of partitions is 1 to 256
      if (numPartitions < 1 || numPartitions > 256) {
        // For example 0 or 300 fails, while 1, 128 and 256 pass.
        throw new IllegalArgumentException(PLDisplayKeys.Java_Database_Configuration_TablePartition_InvalidNumPartitions.localize(table.getName(), numPartitions));
      }
      // Uses the hash constructor, so the partitioning type is HASH.
      OraTablePartitioningSettings oraTablePartitioningSettings = new OraTablePartitioningSettings(hashColumn, numPartitions);
      _tablesByName.put(table.getName(), oraTablePartitioningSettings);
      hashColumn = oraTablePartitioningSettings.getColumn();  // We now have the column to be used, whether from the XML config, or based on Id.
    }
    // Non-null exactly when a setting was stored by this call.
    return hashColumn;
  }


  /**
   * Check the table date interval partitioning config against the datamodel and store it for retrieval later.
   *
   * @param table                                   PL table to be partitioned
   * @param oraTableDateIntervalPartitioningXMLNode XML Node containing config info
   */
  void storeOraTableDateIntervalPartitioningSettings(AbstractTable table,
                                                     OraTableDateIntervalPartitioningXMLNode oraTableDateIntervalPartitioningXMLNode) {
    // If XML Node not defined, or table is null, just do nothing
    if (oraTableDateIntervalPartitioningXMLNode == null || table == null) {
      // With no node or no table, nothing is stored and any earlier setting for the table stays.
      return;
    }
    // Check to see the column to partition on does exist
    String dateColumn = oraTableDateIntervalPartitioningXMLNode.getDateColumn();
    // Three checks follow: the column exists, it is not nullable in the database, and its JDBC
    // type is TIMESTAMP.
    DBColumn dbColumn = table.getDBColumn(dateColumn);
    if (dbColumn == null) {
      throw new IllegalArgumentException(PLDisplayKeys.Java_Database_Configuration_TablePartition_InvalidColumn.localize(table.getName(), dateColumn));
    }
    // Check to see that the column does not allow null values
    if (dbColumn.isNullableInDatabase()) {
      throw new IllegalArgumentException(PLDisplayKeys.Java_Database_Configuration_TablePartition_InvalidDateColumnNonNullable.localize(dateColumn));
    }
    // Check to see that the column is of TIMESTAMP JDBC type
    JdbcType jdbcType = dbColumn.getDataType().asPersistentDataType().getJdbcType();
    if (!jdbcType.equals(JdbcType.TIMESTAMP)) {
      throw new IllegalArgumentException(PLDisplayKeys.Java_Database_Configuration_TablePartition_InvalidDateColumnDataType.localize(dateColumn));
    }
    // We must be good.
    OraTablePartitioningSettings oraTablePartitioningSettings =
        new OraTablePartitioningSettings(dateColumn, oraTableDateIntervalPartitioningXMLNode.getInterval());
    // Uses the interval constructor, so the stored partition count is -1 and the type is
    // DATE_INTERVAL.
    _tablesByName.put(table.getName(), oraTablePartitioningSettings);
  }

  /**
   * Based on the table definition create missing index by defaults.
   *
   * @param table
   */
  void createMissingIndexPartitioningSettings(AbstractTable table) {
    // Precondition: a table setting is already stored; the caller only calls this after a hash
    // setting was stored.
    OraTablePartitioningSettings oraTablePartitioningSettings = _tablesByName.get(table.getName());
    assert (oraTablePartitioningSettings != null);
    String tableHashColumn = oraTablePartitioningSettings.getColumn();
    // This count is copied into the default LOCAL index on the ID column.
    int tableNumPartitions = oraTablePartitioningSettings.getNumPartitions();
    // Nothing to do for Date Interval Partitioning
    if ((table instanceof DBTable) &&
        InternalMethods.asIEntityTypeInternal(((DBTable) table).getType()).isKeyable() &&
        tableHashColumn.equalsIgnoreCase(KeyableBean.ID_DYNPROP.getColumnName())) {
      // Defaults apply only to keyable DBTables whose partitioning column is the ID column,
      // compared ignoring case; any other table is left unchanged.
      assert (table.getPrimaryKey() != null);
      String tableName = table.getName();
      IndexColumns indexColumns;

      indexColumns = new IndexColumns(KeyableBean.ID_DYNPROP.getColumnName());
      // An index whose stored setting is null also counts as missing here and receives the
      // default.
      if (getOraIndexPartitioningSettings(tableName, indexColumns) == null) {
        putOraIndexPartitioningSetting(tableName, indexColumns, new OraIndexPartitioningSettings(OracleIndexPartitioningType.LOCAL, tableHashColumn, tableNumPartitions, null, null));
      }

      // Retireable types use the two-column PublicID and Retired index; others use PublicID alone.
      if (((DBTable)table).getType().isRetireable()) {
        indexColumns = new IndexColumns("PublicID", "Retired");
      } else {
        indexColumns = new IndexColumns("PublicID");
      }
      if (getOraIndexPartitioningSettings(tableName, indexColumns) == null) {
        // Hashes on the first key column, PublicID, with 128 partitions, the same default the HASH
        // case below uses.
        putOraIndexPartitioningSetting(tableName, indexColumns, new OraIndexPartitioningSettings(OracleIndexPartitioningType.HASH, indexColumns.getKeyColumnNames()[0], 128, null, null));
      }
    }
  }


  /**
   * Turns one index node's partitioning element into a setting and always stores a result, which
   * is null when no element or no recognised type is present.
   */
  void storeOraIndexPartitioningConfig(AbstractTable table,
                                       String tableName,
                                       IndexColumns indexColumnNames,
                                       OraIndexDdlXMLNode oraIndexDdlXMLNode,
                                       DBIndexInfo dbIndexInfo) {
    OraIndexPartitioningSettings oraIndexPartitioningSettings = null;
    OraIndexPartitioningXMLNode oraIndexPartitioningXMLNode = oraIndexDdlXMLNode.getIndexPartitioningXMLNode();

    if (oraIndexPartitioningXMLNode != null) {
      OracleIndexPartitioningType partitioningType = oraIndexPartitioningXMLNode.getPartitioningType();

      switch (partitioningType) {
        case HASH: {
          // HASH partitioning always hashes on the index's first key column; the XML gives no
          // column choice.
          String hashColumn = indexColumnNames.getKeyColumnNames()[0];
          // A missing count defaults to 128, and the count is then checked against the same 1 to
          // 256 range as tables.
          Integer numPartitions = oraIndexPartitioningXMLNode.getNumPartitions() == null ? 128 : oraIndexPartitioningXMLNode.getNumPartitions();

          // Allowed number of partitions is 1 to 256
          if (numPartitions < 1 || numPartitions > 256) {
            throw new IllegalArgumentException(PLDisplayKeys.Java_Database_Configuration_IndexPartition_InvalidNumPartitions.localize(tableName, indexColumnNames.toString(), numPartitions));
          }

          oraIndexPartitioningSettings = new OraIndexPartitioningSettings(partitioningType, hashColumn, numPartitions, null, null);
          break;
        }

        case LOCAL: {
          // LOCAL partitioning follows the table's partitioning, so the table must already have a
          // stored setting.
          OraTablePartitioningSettings oraTablePartitioningSettings = getOraTablePartitioningSettings(tableName);
          if (oraTablePartitioningSettings == null) {
            throw new DBException(PLDisplayKeys.Java_Database_Configuration_IndexPartition_LocalityLocalInvalidIfTableNotPartitioned.localize(tableName, indexColumnNames.toString()));
          }

          String tablePartitioningColumn = oraTablePartitioningSettings.getColumn();

          // if actual index is unique but does not contain table partitioning column
          if (dbIndexInfo != null && dbIndexInfo.isUnique() && !ArrayUtil.contains(indexColumnNames.getKeyColumnNames(), tablePartitioningColumn)) {
            // A unique index must include the table's partitioning column to be LOCAL; a null
            // index info skips this check.
            throw new DBException(PLDisplayKeys.Java_Database_Configuration_IndexPartition_LocalityLocalInvalidIfUniqueIndexDoesNotContainTablePartitioningColumn.localize(tablePartitioningColumn,
                tableName,
                indexColumnNames.toString()));
          }

          // The count comes from the table, so giving one in the XML is rejected.
          if (oraIndexPartitioningXMLNode.getNumPartitions() != null) {
            throw new DBException(PLDisplayKeys.Java_Database_Configuration_IndexPartition_LocalityLocalInvalidIfNumPartitionsSpecified.localize(tableName, indexColumnNames.toString()));
          }

          // we piggyback on table partitioning column and number of partitions
          oraIndexPartitioningSettings = new OraIndexPartitioningSettings(OracleIndexPartitioningType.LOCAL,
              tablePartitioningColumn,
              oraTablePartitioningSettings.getNumPartitions(),
              null,
              null);
          break;
        }


        case RANGE: {
          // A comma-separated column list, kept unchanged in the setting; only the lookups below
          // trim each name.
          String rangePartitioningColumnList = oraIndexPartitioningXMLNode.getRangePartitioningColumnList();

          // test if range columns contain date, the only type not supported
          String[] partCols = rangePartitioningColumnList.split(",");
          // colCount ends equal to the number of listed columns and sets how many values each
          // range must have.
          int colCount = 0;
          for (String partitioningCol : partCols) {
            colCount++;
            DBColumn dbColumn = table.getDBColumn(partitioningCol.trim());

            // does column exists
            if (dbColumn == null) {
              throw new IllegalArgumentException(PLDisplayKeys.Java_Database_Configuration_TablePartition_InvalidColumn.localize(tableName, partitioningCol));
            }

            // is column based on date
            IDataType columnDataType = dbColumn.getDataType();

            // Each listed column must exist and must not be a datetime or dateonly type.
            if (columnDataType.equals(PLDataTypes.datetime()) ||
                columnDataType.equals(PLDataTypes.dateonly())) {
              throw new IllegalArgumentException(PLDisplayKeys.Java_Database_Configuration_IndexPartition_RangePartitioningBasedOnDate.localize(tableName, indexColumnNames.toString()));
            }
          }

          // Extract each range definition. Use the partitioning column count as a reference.
          List<OraIndexRangePartitionXMLNode> oraIndexRangePartitionXMLNodeList = oraIndexPartitioningXMLNode.getOraIndexRangePartitionXMLNodeList();
          assert (oraIndexRangePartitionXMLNodeList != null);

          // One extra slot holds the closing MAXVALUE range, so two range nodes give an array of
          // length 3.
          String rangeDefs[] = new String[oraIndexRangePartitionXMLNodeList.size() + 1];

          int idx = 0;
          for (OraIndexRangePartitionXMLNode oraIndexRangePartitionXMLNode : oraIndexRangePartitionXMLNodeList) {
            String valueList = oraIndexRangePartitionXMLNode.getValueList();

            String[] split = valueList.split(",");
            // Each value list must split into as many comma-separated values as there are columns,
            // for example "10,20" for two columns.
            if (colCount != split.length) {
              throw new IllegalArgumentException(PLDisplayKeys.Java_Database_Configuration_IndexPartition_RangePartitionValueNotSameNumberAsCols.localize(tableName, indexColumnNames.toString()));
            }

            rangeDefs[idx++] = valueList;
          }

          // Auto add the ending max value
          String maxValues = "";
          // Builds one MAXVALUE per column, for example "MAXVALUE,MAXVALUE" for two columns.
          boolean first = true;
          for (int i = 0; i < colCount; i++) {
            if (!first) {
              maxValues += ",";
            }

            maxValues += "MAXVALUE";

            first = false;
          }

          // idx now equals the number of range nodes, so this fills the last slot.
          rangeDefs[idx] = maxValues;

          // No hash column or count is stored, so the setting's partition count comes from
          // rangeDefs.length, which includes the MAXVALUE slot.
          oraIndexPartitioningSettings = new OraIndexPartitioningSettings(OracleIndexPartitioningType.RANGE, null, null, rangePartitioningColumnList, rangeDefs);
          break;
        }

        // leave oraIndexPartitioningSettings null
        default:
          // Unrecognised types fall through and store null.
          break;
      }
    }

    // store ora index partitioning (even if null)
    putOraIndexPartitioningSetting(tableName, indexColumnNames, oraIndexPartitioningSettings);
  }

  /**
   * Creates the per-table map on first use and overwrites any earlier setting for the same column
   * set.
   */
  private void putOraIndexPartitioningSetting(String tableName, IndexColumns indexColumnNames, OraIndexPartitioningSettings oraIndexPartitioningSettings) {
    HashMap<IndexColumns, OraIndexPartitioningSettings> indexSettingsByColumns = _indexesByTableName.get(tableName);
    if (indexSettingsByColumns == null) {
      indexSettingsByColumns = new HashMap<IndexColumns, OraIndexPartitioningSettings>();
      _indexesByTableName.put(tableName, indexSettingsByColumns);
    }

    indexSettingsByColumns.put(indexColumnNames, oraIndexPartitioningSettings);
  }
}
