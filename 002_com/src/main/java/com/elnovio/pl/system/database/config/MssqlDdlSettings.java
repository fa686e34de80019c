/*
 * Builds the SQL Server DDL settings once, at construction, from the XML configuration. Each
 * configured table is checked against the data model. A table or an index that appears twice is
 * rejected. Its filegroup and compression settings are recorded. For any index that names a
 * partition scheme, the scheme is checked against the live catalog before it is stored. The query
 * methods then answer from these stores, with a table's partitioned index taking priority for
 * compression.
 */
package com.elnovio.pl.system.database.config;

import com.google.common.collect.HashMultimap;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.KeyColumnSchema;
import com.elnovio.pl.system.database.schema.IndexColumns;
import com.elnovio.pl.system.database.support.MicrosoftCatalogSupport;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.server.config.database.MssqlCompressionType;
import com.elnovio.pl.system.server.config.database.MssqlDbDdlXMLNode;
import com.elnovio.pl.system.server.config.database.MssqlIndexDdlXMLNode;
import com.elnovio.pl.system.server.config.database.MssqlTableDdlXMLNode;

import gw.datatype.JdbcType;
import gw.pl.exception.GWConfigurationException;

import java.util.List;

public class MssqlDdlSettings implements MssqlCompressionSettings {

  /**
   * Used during the build to resolve table and index names against the data model, so it must be
   * set before buildDdlConfiguration runs.
   */
  UpgraderConfiguration _upgraderConfiguration;

  private MssqlDbDdlXMLNode _mssqlDbDdlXMLNode;

  private DataspaceConfig _dataspaceConfig;
  private MssqlCompressionSettingsImpl _mssqlCompressionSettings;
  private MssqlPartitionSchemeSettings _mssqlPartitionSchemeSettings = new MssqlPartitionSchemeSettings();

  /**
   * Records which tables and index column sets have been configured, so that a repeated entry can
   * be detected. A table is entered with a null value as soon as it is seen, and each of its
   * indexes is added under the same key.
   */
  private HashMultimap<String, IndexColumns> _configuredTablesAndIndexes = HashMultimap.create();

  MssqlDdlSettings(UpgraderConfiguration upgraderConfiguration, MssqlDbDdlXMLNode mssqlDbDdlXMLNode) {
    _upgraderConfiguration = upgraderConfiguration;
    // A missing DDL node is replaced by a new empty node, so the build below always works on a
    // node rather than null.
    _mssqlDbDdlXMLNode = mssqlDbDdlXMLNode == null ? new MssqlDbDdlXMLNode() : mssqlDbDdlXMLNode;
    buildDdlConfiguration();
  }

  public DataspaceConfig getDataspaceConfig() {
    return _dataspaceConfig;
  }

  @Override
  public MssqlCompressionType getTableCompression(String tableName) {
    // If the table has a partitioned index and that index has its own compression setting, that
    // setting wins. Otherwise the table-level compression is returned.
    MssqlPartitionSchemeSettings.MssqlTablePartitionSchemeConfig tblPartitionCfg = getMssqlPartitionSchemeSettings().getTablePartitionSchemeConfig(tableName);

    MssqlCompressionType idxCompression = null;
    if (tblPartitionCfg != null) {
      idxCompression = getIndexCompression(tableName, tblPartitionCfg.getIndexColumns().getKeyColumnNames(), tblPartitionCfg.getIndexColumns().getSortAscending());
    }

    if (idxCompression != null) {
      return idxCompression;
    }

    return _mssqlCompressionSettings.getTableCompression(tableName);
  }

  @Override
  public MssqlCompressionType getIndexCompression(String tableName, String[] keyNames, boolean... sortAscending) {
    return _mssqlCompressionSettings.getIndexCompression(tableName, keyNames, sortAscending);
  }

  @Override
  public MssqlCompressionType getIndexCompression(String tableName, String... keyNames) {
    return _mssqlCompressionSettings.getIndexCompression(tableName, keyNames);
  }

  public MssqlPartitionSchemeSettings getMssqlPartitionSchemeSettings() {
    return _mssqlPartitionSchemeSettings;
  }

  /**
   * Turns the schema's key columns into parallel name and direction arrays. Only a direction of
   * "asc", in any case, counts as ascending, so "DESC" gives false.
   */
  public String getIndexPartitionScheme(String tableName, KeyColumnSchema[] keyColumnSchemas) {
    String[] keyNames = new String[keyColumnSchemas.length];
    boolean[] sortAscending = new boolean[keyColumnSchemas.length];
    for (int i = 0; i < keyColumnSchemas.length; i++) {
      keyNames[i] = keyColumnSchemas[i].getName();
      sortAscending[i] = keyColumnSchemas[i].getSortDirection().equalsIgnoreCase("asc");
    }
    return getIndexPartitionScheme(tableName, keyNames, sortAscending);
  }

  /**
   * Returns the table's scheme only when the given columns, with their sort directions, equal the
   * partitioned index exactly. For example, columns (A asc, B asc) do not match a configured (A
   * asc, B desc), and the method returns null.
   */
  public String getIndexPartitionScheme(String tableName, String[] keyNames, boolean sortAscending[]) {
    MssqlPartitionSchemeSettings.MssqlTablePartitionSchemeConfig tablePartitionSchemeConfig = getMssqlPartitionSchemeSettings().getTablePartitionSchemeConfig(tableName);

    if (tablePartitionSchemeConfig != null) {
      IndexColumns indexColumns = new IndexColumns(keyNames, sortAscending);

      if (tablePartitionSchemeConfig.getIndexColumns().equals(indexColumns)) {
        return tablePartitionSchemeConfig.getPartitionScheme();
      }
    }
    return null;
  }

  private void buildDdlConfiguration() {
    _dataspaceConfig = new DataspaceConfig(_mssqlDbDdlXMLNode.getMssqlFilegroupsXMLNode());
    _mssqlCompressionSettings = new MssqlCompressionSettingsImpl(_mssqlDbDdlXMLNode.getMssqlCompressionXMLNode());
    _mssqlPartitionSchemeSettings = new MssqlPartitionSchemeSettings();

    for (MssqlTableDdlXMLNode mssqlTableDdlXMLNode : _mssqlDbDdlXMLNode.getMssqlTableDdlNodeList()) {
      String tableName = mssqlTableDdlXMLNode.getTableName();
      AbstractTable abstractTable = _upgraderConfiguration.checkTableInDataModel(tableName);

      // A second entry for the same table name is a configuration error. The check works because
      // the first entry stored the table key with a null marker value.
      if (_configuredTablesAndIndexes.containsKey(tableName)) {
        throw new GWConfigurationException(PLDisplayKeys.Java_Database_Configuration_DDL_TableConfiguredMoreThanOnce.localize(tableName));
      }
      _configuredTablesAndIndexes.put(tableName, null);

      _dataspaceConfig.storeTableDataspaceMapping(tableName, mssqlTableDdlXMLNode.getMssqlTableFilegroupsXmlNode());
      _mssqlCompressionSettings.addMssqlTableCompressionSettings(tableName, mssqlTableDdlXMLNode.getMssqlTableCompressionXmlNode());

      for (MssqlIndexDdlXMLNode mssqlIndexDdlXMLNode : mssqlTableDdlXMLNode.getMssqlIndexDdlXmlNodeList()) {
        IndexColumns indexColumns = new IndexColumns(mssqlIndexDdlXMLNode.getKeyColumns());
        // The data-model info found here is passed to the dataspace, compression and partition
        // stores, which may use it to validate the index.
        DBIndexInfo dbIndexInfo = _upgraderConfiguration.checkIndexInDataModel(abstractTable, indexColumns);

        // The same column set listed twice under one table is rejected before any settings for it
        // are stored.
        if (_configuredTablesAndIndexes.containsEntry(tableName, indexColumns)) {
          throw new GWConfigurationException(PLDisplayKeys.Java_Database_Configuration_DDL_SameIndexSpecifiedTwice.localize(indexColumns.toString(), tableName));
        }
        _configuredTablesAndIndexes.put(tableName, indexColumns);

        _dataspaceConfig.addIndexDataspaceOverride(tableName, indexColumns, mssqlIndexDdlXMLNode, dbIndexInfo);
        _mssqlCompressionSettings.addMssqlIndexCompressionConfig(tableName, indexColumns, mssqlIndexDdlXMLNode, dbIndexInfo);

        String partitionScheme = mssqlIndexDdlXMLNode.getPartitionScheme();

        if (partitionScheme != null) {
          // When no database is available, the catalog and column-type checks are skipped, but the
          // scheme is still recorded below.
          if (DatabaseDependencies.getDatabase() != null) {
            // The cast assumes SQL Server catalog support. A scheme name that does not exist in
            // the catalog stops the build.
            MicrosoftCatalogSupport dbCatalogSupport = (MicrosoftCatalogSupport) DatabaseDependencies.getDatabase().getDBCatalogSupport();
            if (dbCatalogSupport != null) {
              boolean exists = dbCatalogSupport.doesPartitionSchemeExists(partitionScheme);
              if (!exists) {
                throw new GWConfigurationException(PLDisplayKeys.Java_Database_Configuration_PartitionScheme_DoesNotExist.localize(partitionScheme));
              }
            }
          }

          if (DatabaseDependencies.getDatabase() != null) {
            DBTable dbTable = DatabaseDependencies.getDatabase().getDataModel().getDBTableByName(tableName);

            //Check for spatial partitioning
            for (DBColumn dbColumn : dbTable.getDBColumns()) {
              // Partitioning is refused if any column of the table has a spatial JDBC type, not
              // only a column of this index.
              if (dbColumn.getDataType().asPersistentDataType().getJdbcType().isSpatial()) {
                throw new GWConfigurationException(PLDisplayKeys.Java_Database_Configuration_PartitionScheme_NotAllowedOnTableWithSpatialColumn.localize(partitionScheme, tableName, dbColumn.getName()));
              }
            }

            //Check the datatype of the partitioning field
            String columnName = indexColumns.getKeyColumnNames()[0];
            // Only the first key column of the index is compared with the partition function's
            // parameter type, using the SQL type this column would get in DDL.
            DBColumn dbColumn = dbTable.getDBColumn(columnName);
            String sqlType = DatabaseDependencies.getDatabase().getDBSupport().getSQLType(dbColumn.getDataType());

            //Read the partition function's parameter datatype from the catalog
            String sql = "SELECT t.name datatype, pp.max_length, pp.precision, pp.scale " +
                         "FROM   sys.partition_parameters pp, " +
                         "       sys.partition_schemes ps, " +
                         "      sys.types t " +
                         "WHERE  ps.name= N'" + partitionScheme.replace("'", "''") +
                         "' AND    pp.function_id = ps.function_id " +
                         "AND    t.user_type_id = pp.system_type_id";

            // The result is read as one row of (type name, max_length, precision, scale). Exactly
            // one row is expected, since the query joins the named scheme to its function's
            // parameter.
            List<Object[]> rows = DatabaseDependencies.getDatabase()
                    .read(new JdbcType[]{JdbcType.VARCHAR, JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.INTEGER}, sql);

            if (rows.size() != 1) {
              throw new GWConfigurationException("Unexpected Microsoft catalog error reading partition scheme attributes");
            }

            String dbDatatype = (String) rows.get(0)[0];
            Integer dbLength = (Integer) rows.get(0)[1];
            Integer dbPrecision = (Integer) rows.get(0)[2];
            Integer dbScale = (Integer) rows.get(0)[3];

            boolean match = false;

            // The catalog reports nvarchar length in bytes, at two bytes per character. So a
            // max_length of 100 must match "nvarchar(50)".
            if (dbDatatype.equals("nvarchar")) {
              Integer lengthInChars = dbLength / 2;
              if (sqlType.equalsIgnoreCase("nvarchar(" + lengthInChars.toString() + ")")) {
                match = true;
              }
            } else if (dbDatatype.equalsIgnoreCase("varchar")) {
              // For varchar, the byte length equals the character count, so a max_length of 30
              // must match "varchar(30)".
              if (sqlType.equalsIgnoreCase("varchar(" + dbLength.toString() + ")")) {
                match = true;
              }
            } else if (dbDatatype.equalsIgnoreCase("int")) {
              if (sqlType.equalsIgnoreCase("int")) {
                match = true;
              }
            } else if (dbDatatype.equalsIgnoreCase("bigint")) {
              if (sqlType.equalsIgnoreCase("bigint")) {
                match = true;
              }
            } else if (dbDatatype.equalsIgnoreCase("datetime2")) {
              if (sqlType.equalsIgnoreCase("datetime2")) {
                match = true;
              }
            } else if (dbDatatype.equalsIgnoreCase("datetime")) {
              if (sqlType.equalsIgnoreCase("datetime")) {
                match = true;
              }
            } else if (dbDatatype.equalsIgnoreCase("bit")) {
              if (sqlType.equalsIgnoreCase("bit")) {
                match = true;
              }
            } else if (dbDatatype.equalsIgnoreCase("decimal")) {
              // Decimal must match both precision and scale. For example, precision 18 and scale 2
              // give "decimal(18,2)".
              if (sqlType.equalsIgnoreCase("decimal(" + dbPrecision.toString() + "," + dbScale.toString() + ")")) {
                match = true;
              }
            }

            // Any parameter type not listed above leaves match false, so it is always rejected.
            if (!match) {
              throw new GWConfigurationException(PLDisplayKeys.Java_Database_Configuration_PartitionScheme_InputParameterTypeDoesNotMatchIndexColumnType.localize(partitionScheme, tableName, columnName, sqlType, dbDatatype));
            }
          }

          // Stored only after the checks pass. This call also enforces one scheme per table and no
          // spatial index.
          _mssqlPartitionSchemeSettings.addIndexPartitionScheme(tableName, indexColumns, partitionScheme, dbIndexInfo);
        }
      }
    }
  }
}
