package com.elnovio.pl.system.database.config;

import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.schema.IndexColumns;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.server.config.database.OraIndexDdlXMLNode;
import com.elnovio.pl.system.server.config.database.OraIndexPartitioningXMLNode;
import com.elnovio.pl.system.server.config.database.OraIndexRangePartitionXMLNode;
import com.elnovio.pl.system.server.config.database.OraTableDateIntervalPartitioningXMLNode;
import com.elnovio.pl.system.server.config.database.OraTableHashPartitioningXMLNode;
import com.elnovio.pl.system.server.config.database.OracleIndexPartitioningType;

import entity.KeyableBean;

import gw.api.locale.DisplayKey;
import gw.api.util.ArrayUtil;
import gw.datatype.GWJdbcType;
import gw.datatype.IDataType;
import gw.util.CiHashMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class encapsulates the Oracle partitioning configuration settings for tables and indexes.
 *
 */
class OraPartitioningSettingsImpl
{
  /**
   * Keyed by table name without regard to case. A table holds one settings entry, and a later
   * store for the same table replaces it.
   */
  private CiHashMap<String, OraTablePartitioningSettings> _tablesByName = new CiHashMap<String, OraTablePartitioningSettings>();
  /**
   * The outer map ignores the case of the table name. The inner map matches an index by its exact
   * IndexColumns key.
   */
  private Map<String, HashMap<IndexColumns, OraIndexPartitioningSettings>> _indexesByTableName = new CiHashMap<String, HashMap<IndexColumns, OraIndexPartitioningSettings>>();

  OraTablePartitioningSettings getOraTablePartitioningSettings(String tableName) {return _tablesByName.get(tableName);}


  /**
   * Return the Oracle index partitioning configuration for the table specified by tableName and keyColumns.
   * @param tableName Table name.
   * @param keyColumns Index columns keys.
   * @return The Oracle index partitioning configuration, if any, for the specified table and index.  null if the index is not partitioned.
   */
  OraIndexPartitioningSettings getOraIndexPartitioningSettings(String tableName, IndexColumns keyColumns)
  {
    // Returns null for an unknown table, an unknown index, or an index stored as not partitioned.
    HashMap<IndexColumns, OraIndexPartitioningSettings> configHashMap = _indexesByTableName.get(tableName);
    if (configHashMap == null)
      return null;
    return configHashMap.get(keyColumns);
  }


  /**
   * Return the Oracle index partitioning configuration for the table specified by tableName and keyColumns.
   * @param tableName Table name.
   * @param keyColumns Index columns keys.
   * @return The Oracle index partitioning configuration, if any, for the specified table and index.  null if the index is not partitioned.
   */
  OraIndexPartitioningSettings getOraIndexPartitioningSettings(String tableName, String... keyColumns)
  {
    return getOraIndexPartitioningSettings(tableName, new IndexColumns(keyColumns));
  }


  /**
   * Store a new table hash partitioning configuration.
   * @param table The table to configure.
   * @param xmlNode The hash partitioning xml node
   * @return The configured hash column name.
   */
  String storeOraTableHashPartitioningSettings(AbstractTable table, OraTableHashPartitioningXMLNode xmlNode)
  {
    // Validate the inputs, noting that null is valid and means to use defaults.
    String hashColumn = null;
    if ((xmlNode != null) && (table != null))
    {
      hashColumn = xmlNode.getHashColumn();
      if (hashColumn == null)
      {
        if ((table instanceof DBTable) &&
            InternalMethods.asIEntityTypeInternal( ((DBTable)table).getType()).isKeyable())
        {
          // Keyable tables fall back to hashing on the ID column. Any other table must name its
          // hash column.
          hashColumn = KeyableBean.ID_DYNPROP.getColumnName();
        }
        else
        {
          throw new IllegalArgumentException(DisplayKey.get("Java.Database.Configuration.TablePartition.HashColumnNotSpecified", table.getName()));
        }
      }
      else
      {
        // Check hashColumn against DBColumns of the DataModel for this table.
        if (table.getDBColumn(hashColumn) == null)
          throw new IllegalArgumentException(DisplayKey.get("Java.Database.Configuration.TablePartition.InvalidColumn", table.getName(), hashColumn));
      }

      int numPartitions = xmlNode.getNumPartitions();
      // Partition count must be within 1..256 inclusive.
      if ((numPartitions < 1) || (numPartitions > 256))
        throw new IllegalArgumentException(DisplayKey.get("Java.Database.Configuration.TablePartition.InvalidNumPartitions",
                                                          table.getName(), Integer.valueOf(numPartitions)));

      OraTablePartitioningSettings settings = new OraTablePartitioningSettings(hashColumn, numPartitions);
      _tablesByName.put(table.getName(), settings);
      // Returns the column as held by the stored settings object, not the raw XML value.
      hashColumn = settings.getColumn();
    }
    return hashColumn;
  }

  /**
   * Store a new table date interval partitioning configuration.
   * @param table The table to configure.
   * @param xmlNode The date interval partitioning xml node
   */
  void storeOraTableDateIntervalPartitioningSettings(AbstractTable table, OraTableDateIntervalPartitioningXMLNode xmlNode)
  {
    // Validate the inputs, noting that null is valid and means to use defaults.
    if ((xmlNode != null) && (table != null))
    {
      String dateColumn = xmlNode.getDateColumn();		
      DBColumn column = table.getDBColumn(dateColumn);
      if (column == null)
      {
        throw new IllegalArgumentException(DisplayKey.get("Java.Database.Configuration.TablePartition.InvalidColumn",
                                                          table.getName(), dateColumn));
      } else if (column.isNullableInDatabase()) {
          throw new IllegalArgumentException(
              DisplayKey.get("Java.Database.Configuration.TablePartition.InvalidDateColumnNonNullable", dateColumn)
          );
      }

      GWJdbcType jdbcType = column.getDataType().asPersistentDataType().getJdbcType();
      // Only columns whose persistent JDBC type is TIMESTAMP are accepted.
      if (!jdbcType.equals(GWJdbcType.TIMESTAMP)) {
          throw new IllegalArgumentException(
              DisplayKey.get("Java.Database.Configuration.TablePartition.InvalidDateColumnDataType", dateColumn)
          );
      }

      OraTablePartitioningSettings settings = new OraTablePartitioningSettings(dateColumn, xmlNode.getInterval());
      // Overwrites any hash settings stored earlier for this table.
      _tablesByName.put(table.getName(), settings);
    }
  }


  /**
   * If table is partitioned on its keyable ID column, call this operation to create default index partitioning settings
   * for the table's primary key index and PublicID index.
   * @param table Partitioned table.
   */
  void createMissingIndexPartitioningSettings(AbstractTable table)
  {
    OraTablePartitioningSettings tablePartitioningSettings = _tablesByName.get(table.getName());
    // Precondition: table settings must already be stored. The assert only runs with -ea;
    // otherwise the next line throws NullPointerException.
    assert tablePartitioningSettings != null;
    String tableHashColumn = tablePartitioningSettings.getColumn();
    int tableNumPartitions = tablePartitioningSettings.getNumPartitions();

    // If the table is a keyable type and the hash column is the ID column,
    // create default index partition settings for primary key index and PublicID index
    // if no index partitioning settings have already been specified.
    if (!((table instanceof DBTable) && // only dbtables can be keyable table types
          (InternalMethods.asIEntityTypeInternal( ((DBTable)table).getType()).isKeyable()) &&
          (tableHashColumn.equalsIgnoreCase(KeyableBean.ID_DYNPROP.getColumnName()))))
    {
      // Leaves the maps unchanged unless this is a keyable DBTable hashed on its ID column.
      return;
    }

    assert table.getPrimaryKey() != null;   // No PK indicates a programming error.  Keyable table types have a PK index.

    // Create a default primary key index partition settings, if any were not specified.
    String tableName = table.getName();
    IndexColumns keyColumns = new IndexColumns(KeyableBean.ID_DYNPROP.getColumnName());
    // A key stored with a null value reads the same as no entry, so this default replaces an
    // explicit "not partitioned" entry.
    if (getOraIndexPartitioningSettings(tableName, keyColumns) == null)
      putOraIndexPartitioningSetting(tableName, keyColumns,
                                        new OraIndexPartitioningSettings(OracleIndexPartitioningType.LOCAL, tableHashColumn, tableNumPartitions, null, null));

    // Create a default hash index partition settings for PublicID or (PublicID,Retired) index, if one was not specified.

    if (((DBTable)table).getType().isRetireable())
      keyColumns = new IndexColumns(new String[] {"PublicID", "Retired"});
    else
      keyColumns = new IndexColumns("PublicID");
    // The key includes Retired for retireable types so that it matches that index. The hash is
    // always on PublicID with a fixed 128 partitions.
    if (getOraIndexPartitioningSettings(tableName, keyColumns) == null)
    {
       // Create a default hash index partition.
      putOraIndexPartitioningSetting(tableName, keyColumns,
                                        new OraIndexPartitioningSettings(OracleIndexPartitioningType.HASH, keyColumns.getKeyColumnNames()[0], 128, null, null));
    }
  }

  /**
   * Store index partitioning configuration information.
   * @param table Table that index is built on.
   * @param tableName Table name.
   * @param keyColumns Index columns keys.
   * @param oraIndexDdlXMLNode XML configuration for the index.
   * @param indexable Information about the index used to validate configuration settings.  Can be null.
   */
  void storeOraIndexPartitioningConfig(AbstractTable table, String tableName, IndexColumns keyColumns, OraIndexDdlXMLNode oraIndexDdlXMLNode, DBIndexInfo indexable)
  {
    // Stays null when no partitioning node is given, and the null is still stored below, replacing
    // any earlier entry for this key.
    OraIndexPartitioningSettings oraIndexPartitionConfig = null;
    OraIndexPartitioningXMLNode oraIndexPartitioningXMLNode = oraIndexDdlXMLNode.getIndexPartitioningXMLNode();
    if (oraIndexPartitioningXMLNode != null)
    {
      OracleIndexPartitioningType indexPartitionType = oraIndexPartitioningXMLNode.getPartitioningType();
      switch (indexPartitionType)
      {
        case HASH:
        {
          // Hash indexes are always partitioned on the first index column.
          String hashColumn = keyColumns.getKeyColumnNames()[0];
          // Defaults to 128 when not configured; the range check below still applies.
          Integer numPartitions = oraIndexPartitioningXMLNode.getNumPartitions() == null ? OraIndexPartitioningXMLNode.DEFAULT_NUM_HASH_PARTITIONS :
                                  oraIndexPartitioningXMLNode.getNumPartitions();
          if ((numPartitions.intValue() < 1) || (numPartitions.intValue() > 256))
            throw new IllegalArgumentException(DisplayKey.get("Java.Database.Configuration.IndexPartition.InvalidNumPartitions",
                                                              tableName, keyColumns.toString(), numPartitions));
          oraIndexPartitionConfig = new OraIndexPartitioningSettings(indexPartitionType, hashColumn, numPartitions, null, null);
          break;
        }

        case RANGE:
        {
          String rangePartitioningColumnList = oraIndexPartitioningXMLNode.getRangePartitioningColumnList();

          int colCount = 0;
          // The column names are trimmed only for lookup; the untrimmed list is what gets stored.
          // colCount is the number of comma-separated entries.
          for (String partitioningCol : rangePartitioningColumnList.split(","))
          {
            colCount++;
            DBColumn column = table.getDBColumn(partitioningCol.trim());
            if (column == null)
              throw new IllegalArgumentException(DisplayKey.get("Java.Database.Configuration.TablePartition.InvalidColumn",
                                                                tableName, partitioningCol));
            IDataType dt = column.getDataType();
            // Range partitioning on datetime or dateonly columns is rejected.
            if (dt.equals(PLDataTypes.datetime()) || dt.equals(PLDataTypes.dateonly()))
              throw new IllegalArgumentException(DisplayKey.get("Java.Database.Configuration.IndexPartition.RangePartitioningBasedOnDate",
                                                                tableName, keyColumns.toString()));
          }

          List<OraIndexRangePartitionXMLNode> xmlNodeList = oraIndexPartitioningXMLNode.getOraIndexRangePartitionXMLNodeList();
          assert xmlNodeList != null;
          // One extra slot for the MAXVALUE catch-all partition after the configured bounds.
          String[] rangeDefs = new String[xmlNodeList.size() + 1];
          int idx = 0;
          for (OraIndexRangePartitionXMLNode xmlNode : xmlNodeList)
          {
            String valueList = xmlNode.getValueList();
            String[] valuesFromXML = valueList.split(",");
            // Each bound must list one value per partitioning column, e.g. two columns need "a,b".
            if (colCount != valuesFromXML.length)
              throw new IllegalArgumentException(DisplayKey.get("Java.Database.Configuration.IndexPartition.RangePartitionValueNotSameNumberAsCols",
                                                                tableName, keyColumns.toString()));
            rangeDefs[idx++] = valueList;
          }
          // add a maxvalue partition def
          String maxValues = "";
          boolean bFirst = true;
          // For example, colCount 2 gives "MAXVALUE,MAXVALUE".
          for (int i = 0; i < colCount; i++)
          {
            if (!bFirst)
              maxValues += ",";
            maxValues += "MAXVALUE";
            bFirst = false;
          }
          rangeDefs[idx] = maxValues;
          oraIndexPartitionConfig = new OraIndexPartitioningSettings(OracleIndexPartitioningType.RANGE, null,null, rangePartitioningColumnList, rangeDefs);
          break;
        }

        case LOCAL:
        {
          // Couple of other checks for LOCAL.
          OraTablePartitioningSettings tablePartitioningConfig = getOraTablePartitioningSettings(tableName);
          // LOCAL needs the table's partitioning to be stored before the index is configured.
          if (tablePartitioningConfig == null)
            throw new DBException(DisplayKey.get("Java.Database.Configuration.IndexPartition.LocalityLocalInvalidIfTableNotPartitioned",
                                                 tableName, keyColumns.toString()));

          String tablePartitioningColumn = tablePartitioningConfig.getColumn();
          // Check: If index is unique, then it must contain the table's partitioning column.
          if ((indexable != null) && indexable.isUnique() &&
              (!ArrayUtil.contains(keyColumns.getKeyColumnNames(), tablePartitioningColumn)))
            throw new DBException(DisplayKey.get("Java.Database.Configuration.IndexPartition.LocalityLocalInvalidIfUniqueIndexDoesNotContainTablePartitioningColumn",
                                                 tablePartitioningColumn, tableName, keyColumns.toString()));
          // Check: NumPartitions shouldn't be specified for LOCAL - code enforces by taking value from table config.
          if (oraIndexPartitioningXMLNode.getNumPartitions() != null)
            throw new DBException(DisplayKey.get("Java.Database.Configuration.IndexPartition.LocalityLocalInvalidIfNumPartitionsSpecified",
                                                 tableName, keyColumns.toString()));
          // LOCAL indexes take both the column and the partition count from the table settings.
          oraIndexPartitionConfig = new OraIndexPartitioningSettings(OracleIndexPartitioningType.LOCAL,
                                                                     tablePartitioningColumn,
                                                                     tablePartitioningConfig.getNumPartitions(),
                                                                     null, null);
        }
      }
    }

    // If no configuration, then the index is not partitioned so oraIndexPartitionConfig will be null.
    putOraIndexPartitioningSetting(tableName, keyColumns, oraIndexPartitionConfig);
  }
  /**
   * Creates the table's inner map on first use. Storing a null value is allowed.
   */
  private void putOraIndexPartitioningSetting(final String tableName, final IndexColumns keyColumns, final OraIndexPartitioningSettings oraIndexPartitionConfig)
  {
    HashMap<IndexColumns, OraIndexPartitioningSettings> configHashMap = _indexesByTableName.get(tableName);
    if (configHashMap == null)
    {
      configHashMap = new HashMap<IndexColumns, OraIndexPartitioningSettings>();
      _indexesByTableName.put(tableName, configHashMap);
    }
    configHashMap.put(keyColumns, oraIndexPartitionConfig);
  }
}
