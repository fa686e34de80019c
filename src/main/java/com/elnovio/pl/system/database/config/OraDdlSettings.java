/*
 * Gathers the Oracle DDL options from one database configuration node (compression, partitioning
 * and LOB storage) and answers queries about them per table and index. The constructor creates one
 * helper per concern, then walks the table entries once. It checks each table and index against
 * the data model and hands its XML to every helper. The query methods only delegate, so answers
 * are fixed once construction ends, and an invalid entry makes construction throw.
 */
package com.elnovio.pl.system.database.config;

import com.google.common.collect.HashMultimap;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.schema.IndexColumns;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.server.config.database.OraDbDdlXMLNode;
import com.elnovio.pl.system.server.config.database.OraIndexDdlXMLNode;
import com.elnovio.pl.system.server.config.database.OraTableDdlXMLNode;
import com.elnovio.pl.system.server.config.database.OracleLobType;
import com.elnovio.pl.system.server.config.database.OracleTableCompressionType;

import gw.api.locale.DisplayKey;

public class OraDdlSettings implements OraCompressionSettings, OraPartitioningSettings {

  private final OraCompressionSettingsImpl _oraCompressionSettingsImpl;
  private final OraPartitioningSettingsImpl _oraPartitioningSettings;
  private final OraLobSettingsImpl _oraLobSettings;

  /**
   * The helpers must exist before buildDdlConfiguration runs, because it fills them. The
   * compression and LOB helpers take database-level defaults here, while the partitioning helper
   * starts empty.
   */
  OraDdlSettings(OraDbDdlXMLNode oraDbDdlXMLNode) {
    _oraCompressionSettingsImpl = new OraCompressionSettingsImpl(oraDbDdlXMLNode.getOraCompressionXMLNode());
    _oraPartitioningSettings = new OraPartitioningSettingsImpl();
    _oraLobSettings = new OraLobSettingsImpl(oraDbDdlXMLNode.getOraLobsXmlNode());
    buildDdlConfiguration(oraDbDdlXMLNode);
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

  /**
   * Returns the LOB helper itself rather than one answer, so callers get its full set of queries.
   */
  public OraLobSettingsImpl getOraLobSettings() {
    return _oraLobSettings;
  }

  /**
   * A multimap from table name to configured index columns catches repeats. A table is rejected if
   * seen before, and an index is rejected if the same columns were already given for that table.
   */
  private void buildDdlConfiguration(OraDbDdlXMLNode oraDbDdlXMLNode) {
    HashMultimap<String, IndexColumns> configuredTablesAndIndexes = HashMultimap.create();
    for (OraTableDdlXMLNode oraTableDdlXMLNode : oraDbDdlXMLNode.getOraTableDDLNodeList()) {
      String tableName = oraTableDdlXMLNode.getTableName();
      // The data-model lookup happens before the duplicate check, so it also runs for a repeated
      // table.
      AbstractTable abstractTable = UpgraderConfiguration.checkTableInDataModel(tableName);
      if (configuredTablesAndIndexes.containsKey(tableName)) {
        throw new DBException(DisplayKey.get("Java.Database.Configuration.DDL.TableConfiguredMoreThanOnce", tableName));
      }
      // The null value marks the table as seen before any of its indexes are recorded, so a
      // repeated table with no index entries is still caught.
      configuredTablesAndIndexes.put(tableName, null);
      _oraCompressionSettingsImpl.storeOraTableCompressionConfig(tableName, oraTableDdlXMLNode.getOraTableCompressionXmlNode());
      _oraLobSettings.storeOraLobSetting(tableName, oraTableDdlXMLNode.getOraLobsXMLNode());
      // The returned column is kept so that, after this table's index entries are stored, it
      // decides whether index partitioning settings get completed.
      String tableHashColumn =
          _oraPartitioningSettings.storeOraTableHashPartitioningSettings(abstractTable, oraTableDdlXMLNode.getTableHashPartitioningXMLNode());
      _oraPartitioningSettings.storeOraTableDateIntervalPartitioningSettings(abstractTable, oraTableDdlXMLNode.getTableDateIntervalPartitioningXMLNode());
      for (OraIndexDdlXMLNode oraIndexDdlXMLNode : oraTableDdlXMLNode.getOraIndexDdlXMLNodeList()) {
        IndexColumns indexColumns = new IndexColumns(oraIndexDdlXMLNode.getKeyColumns());
        if (configuredTablesAndIndexes.containsEntry(tableName, indexColumns)) {
          throw new DBException(DisplayKey.get("Java.Database.Configuration.DDL.SameIndexSpecifiedTwice",
              indexColumns.toString(), tableName));
        }
        configuredTablesAndIndexes.put(tableName, indexColumns);
        // The data-model description of the index drives both the compression and the partitioning
        // checks, and both helpers receive the same instance.
        DBIndexInfo dbIndexInfo = UpgraderConfiguration.checkIndexInDataModel(abstractTable, indexColumns);
        _oraCompressionSettingsImpl.addOraIndexCompressionConfig(tableName, indexColumns, oraIndexDdlXMLNode, dbIndexInfo);
        _oraPartitioningSettings.storeOraIndexPartitioningConfig(abstractTable, tableName, indexColumns, oraIndexDdlXMLNode, dbIndexInfo);
      }
      // Runs only when the hash-partitioning step returned a column, and only after the loop, so
      // this table's explicitly configured index settings are already stored when it runs.
      if (tableHashColumn != null) {
        _oraPartitioningSettings.createMissingIndexPartitioningSettings(abstractTable);
      }
    }
  }
}
