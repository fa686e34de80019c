/*
 * Reads the Oracle DDL section of the XML configuration once, during construction, into four
 * stores: tablespace mapping, compression, partitioning and LOB settings. It then answers lookups
 * by delegating to those stores. The stores are created empty, or from the global XML nodes,
 * before any table is processed. Each table node is checked against the data model, rejected if it
 * repeats, and its settings are spread into every store. Its index nodes are then handled the same
 * way. Table partitioning must be stored before that table's indexes, because LOCAL index
 * partitioning reads it.
 */
package com.elnovio.pl.system.database.config;

import com.google.common.collect.HashMultimap;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.schema.IndexColumns;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.server.config.database.OraDbDdlXMLNode;
import com.elnovio.pl.system.server.config.database.OraIndexDdlXMLNode;
import com.elnovio.pl.system.server.config.database.OraTableDdlXMLNode;
import com.elnovio.pl.system.server.config.database.OracleLobType;
import com.elnovio.pl.system.server.config.database.OracleTableCompressionType;

/**
 * This class holds the Oracle DDL configuration from the XML config.
 * Initialized in the following order:
 * 1. DataspaceConfig
 * 2. OraCompressionSettings
 * 3. OraPartitioningSettings
 * 4. OraLobSettings
 */
public class OraDdlSettings implements OraCompressionSettings, OraPartitioningSettings {
  /**
   * Validates each configured table name and index column set against the data model; its results
   * feed the partitioning and index checks.
   */
  UpgraderConfiguration _upgraderConfiguration;
  private OraDbDdlXMLNode _oraDbDdlXMLNode;
  private DataspaceConfig _dataspaceConfig;
  private OraCompressionSettingsImpl _oraCompressionSettingsImpl;
  private OraPartitioningSettingsImpl _oraPartitioningSettings;
  private OraLobSettingsImpl _oraLobSettings;

  /**
   * Only detects repeats: each table gets a null-valued entry as a presence marker, and each of
   * its configured indexes adds its column set under the same key.
   */
  private HashMultimap<String, IndexColumns> _configuredTablesAndIndexes = HashMultimap.create();

  /**
   * All parsing and validation happen here, so a configuration error surfaces as an exception from
   * the constructor and no partially built instance is returned.
   */
  OraDdlSettings(UpgraderConfiguration upgraderConfiguration, OraDbDdlXMLNode oraDbDdlXMLNode) {
    _upgraderConfiguration = upgraderConfiguration;
    _oraDbDdlXMLNode = oraDbDdlXMLNode;
    buildDdlConfiguration();
  }

  public DataspaceConfig getDataspaceConfig() {
    return _dataspaceConfig;
  }

  @Override
  public OracleTableCompressionType getTableCompression(String tableName) {
    return _oraCompressionSettingsImpl.getTableCompression(tableName);
  }

  @Override
  public boolean isIndexCompressed(String tableName, String[] keyNames, boolean... sortAscending) {
    return _oraCompressionSettingsImpl.isIndexCompressed(tableName, keyNames, sortAscending);
  }

  @Override
  public boolean isIndexCompressed(String tableName, String... keyNames) {
    return _oraCompressionSettingsImpl.isIndexCompressed(tableName, keyNames);
  }

  @Override
  public OraTablePartitioningSettings getOraTablePartitioningSettings(String tableName) {
    return _oraPartitioningSettings.getOraTablePartitioningSettings(tableName);
  }

  @Override
  public OraIndexPartitioningSettings getOraIndexPartitioningSettings(String tableName, IndexColumns indexColumns) {
    return _oraPartitioningSettings.getOraIndexPartitioningSettings(tableName, indexColumns);
  }

  @Override
  public OraIndexPartitioningSettings getOraIndexPartitioningSettings(String tableName, String... keyColumns) {
    return _oraPartitioningSettings.getOraIndexPartitioningSettings(tableName, keyColumns);
  }

  public OracleLobType getOraLobType(String tableName) {
    return _oraLobSettings.getOraLobType(tableName);
  }

  public boolean getOraLobCaching(String tableName) {
    return _oraLobSettings.getOraLobCaching(tableName);
  }

  public OraLobSettingsImpl getOraLobSettings() {
    return _oraLobSettings;
  }

  /**
   * The four stores must exist before the loop because every table writes into all of them.
   */
  private void buildDdlConfiguration() {
    // initialize dataspace config from XML file
    _dataspaceConfig = new DataspaceConfig(_oraDbDdlXMLNode.getTablespaces());

    // copy Oracle specific compression settings from the DDL config
    _oraCompressionSettingsImpl = new OraCompressionSettingsImpl(_oraDbDdlXMLNode.getOraCompressionXMLNode());

    // partitioning settings are filled in per table below
    _oraPartitioningSettings = new OraPartitioningSettingsImpl();

    // copy LOB Type and Caching Settings from the DDL config
    _oraLobSettings = new OraLobSettingsImpl(_oraDbDdlXMLNode.getOraLobsXmlNode());

    //////////////////////////////////////////////////
    // process DDL elements (tables or indexes)
    // add tablespace/index name overrides to datamodel

    for (OraTableDdlXMLNode oraTableDdlXMLNode : _oraDbDdlXMLNode.getOraTableDDLNodeList()) {
      String tableName = oraTableDdlXMLNode.getTableName();

      // The table is validated before the duplicate check, so an unknown table fails even if it is
      // also repeated.
      AbstractTable abstractTable = _upgraderConfiguration.checkTableInDataModel(tableName);

      // A second node for the same table is rejected, whether or not the first one configured any
      // indexes.
      if (_configuredTablesAndIndexes.containsKey(tableName)) {
        throw new DBException(PLDisplayKeys.Java_Database_Configuration_DDL_TableConfiguredMoreThanOnce.localize(tableName));
      }

      // The null value makes containsKey true for this table even when it has no index nodes.
      _configuredTablesAndIndexes.put(tableName, null);

      _dataspaceConfig.storeTableDataspaceMapping(tableName, oraTableDdlXMLNode.getTableTablespacesXMLNode());
      _oraCompressionSettingsImpl.storeOraTableCompressionConfig(tableName, oraTableDdlXMLNode.getOraTableCompressionXmlNode());

      // configure LOB type and caching
      _oraLobSettings.storeOraLobSetting(tableName, oraTableDdlXMLNode.getOraLobsXMLNode());

      // A non-null result means hash partitioning is configured, and it decides below whether
      // default index partitioning is added. Date interval settings are stored right after, under
      // the same table name in the same map.
      String tableHashColumn = _oraPartitioningSettings.storeOraTableHashPartitioningSettings(abstractTable, oraTableDdlXMLNode.getTableHashPartitioningXMLNode());
      _oraPartitioningSettings.storeOraTableDateIntervalPartitioningSettings(abstractTable, oraTableDdlXMLNode.getTableDateIntervalPartitioningXMLNode());

      // find index overrides
      for (OraIndexDdlXMLNode oraIndexDdlXMLNode : oraTableDdlXMLNode.getOraIndexDdlXMLNodeList()) {
        // The duplicate check relies on IndexColumns equality, so two nodes listing the same key
        // columns collide.
        IndexColumns indexColumnNames = new IndexColumns(oraIndexDdlXMLNode.getKeyColumns());

        if (_configuredTablesAndIndexes.containsEntry(tableName, indexColumnNames)) {
          throw new DBException(PLDisplayKeys.Java_Database_Configuration_DDL_SameIndexSpecifiedTwice.localize(indexColumnNames.toString(), tableName));
        }

        _configuredTablesAndIndexes.put(tableName, indexColumnNames);

        // The returned index info is passed to the compression and partitioning stores, which use
        // it for checks such as uniqueness.
        DBIndexInfo dbIndexInfo = _upgraderConfiguration.checkIndexInDataModel(abstractTable, indexColumnNames);

        _dataspaceConfig.addIndexDataspaceOverride(tableName, indexColumnNames, oraIndexDdlXMLNode, dbIndexInfo);
        _oraCompressionSettingsImpl.addOraIndexCompressionConfig(tableName, indexColumnNames, oraIndexDdlXMLNode, dbIndexInfo);
        // Runs after both table partitioning calls above, because a LOCAL index reads the table's
        // stored partitioning.
        _oraPartitioningSettings.storeOraIndexPartitioningConfig(abstractTable,
            tableName,
            indexColumnNames,
            oraIndexDdlXMLNode,
            dbIndexInfo);
      }
      // Runs after the explicit index loop, so defaults fill in only the index column sets that
      // the loop left without settings.
      if (tableHashColumn != null) {
        _oraPartitioningSettings.createMissingIndexPartitioningSettings(abstractTable);
      }
    }
  }

}
