package com.elnovio.pl.system.database.config;

import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DataModel;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.DBTypeListTable;
import com.elnovio.pl.system.database.dbstatistics.oracle.OracleDatabaseStatisticsConfig;
import com.elnovio.pl.system.database.dbstatistics.oracle.OracleStatisticsConfigGenerator;
import com.elnovio.pl.system.database.schema.IndexColumns;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.server.config.database.OraParallelDmlType;
import com.elnovio.pl.system.server.config.database.OraParallelQueryType;
import com.elnovio.pl.system.server.config.database.UpgradeXMLNode;

import gw.api.database.upgrade.VersionAction;
import gw.api.locale.DisplayKey;

/**
 * Holds the values derived from the combination of settings that have been specified by the configuration.xml file (e.g. the value of
 * versionTriggers) and any settings that are overridden at runtime (e.g. setDeferDropColumns).
 */
public class UpgraderConfiguration {

  private final UpgradeXMLNode _upgradeXMLNode;
  private final int _defaultEncryptionCommitSize;
  // runtime override of the configured defer-drop-columns setting; null means the configured value is used
  private Boolean _deferDropColumnsOverride;
  private DataspaceConfig _dataspaceConfig;
  private OraDdlSettings _oraDdlSettings;
  private MssqlDdlSettings _mssqlDdlSettings;
  private final VersionTriggersSettings _versionTriggersConfigurations;
  private OracleDatabaseStatisticsConfig _oracleStatisticsConfig;

  /**
   * Builds from a freshly constructed UpgradeXMLNode instead of null, so the version-trigger and
   * dataspace settings are still created and the getters that read the XML node work.
   */
  public UpgraderConfiguration(DBType dbType, int defaultEncryptionCommitSize) {
    this(dbType, new UpgradeXMLNode(), defaultEncryptionCommitSize);
  }

  public UpgraderConfiguration(DBType dbType, UpgradeXMLNode upgradeXMLNode, int defaultEncryptionCommitSize) {
    _upgradeXMLNode = upgradeXMLNode;
    _defaultEncryptionCommitSize = defaultEncryptionCommitSize;
    // With a null node no version-trigger, DDL or dataspace settings are built, and every getter
    // that reads the XML node throws NullPointerException.
    if (upgradeXMLNode == null) {
      _versionTriggersConfigurations = null;
    } else {
      _versionTriggersConfigurations = new VersionTriggersSettings(upgradeXMLNode.getVersionTriggersXMLNode());
      // Only the settings for the configured database are built. The DDL settings getter for the
      // other database returns null. Other database types get a default DataspaceConfig that has
      // no XML node.
      switch (dbType) {
        case ORACLE :
          _oraDdlSettings = new OraDdlSettings(upgradeXMLNode.getOraDbDdlXMLNode());
          // The dataspace settings read from the same DDL node as the database-specific DDL
          // settings.
          _dataspaceConfig = new DataspaceConfig(upgradeXMLNode.getOraDbDdlXMLNode());
          break;
        case SQL_SERVER :
          _mssqlDdlSettings = new MssqlDdlSettings(upgradeXMLNode.getMssqlDbDdlXMLNode());
          _dataspaceConfig = new DataspaceConfig(upgradeXMLNode.getMssqlDbDdlXMLNode());
          break;
        default:
          _dataspaceConfig = new DataspaceConfig();
          break;
      }
    }
  }

  public UpgradeXMLNode getUpgradeXMLNode() {
    return _upgradeXMLNode;
  }

  public OracleDatabaseStatisticsConfig getOracleStatisticsConfig() {
    // This may only be called when Oracle statistics preferences are in use. The assert is checked
    // only when assertions are enabled.
    assert (DatabaseDependencies.getDatabase().getDBStatisticsSupport().getDBStatisticsConfig().isUseOracleStatsPreferences());
    // Generated on the first call and cached for the life of this object. Later changes to the
    // database statistics XML are not picked up.
    if (_oracleStatisticsConfig == null) {
      _oracleStatisticsConfig = new OracleStatisticsConfigGenerator().generateConfigFromXML(DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode().getDatabasestatistics());
    }
    return _oracleStatisticsConfig;
  }

  public VersionTriggersSettings getVersionTriggersConfigurations() {
    return _versionTriggersConfigurations;
  }

  public VersionTriggerSettings getVersionTriggerSettings(VersionAction action) {
    // Settings are looked up by the action's runtime class name, so each subclass of an action
    // needs its own entry.
    return getVersionTriggersConfigurations().getVersionTriggerConfiguration(action.getClass().getName());
  }

  public int getDegreeOfParallelismForDDL() {
    return _upgradeXMLNode.getDegreeOfParallelismForDDL();
  }

  public int getEncryptionCommitSize() {
    // A null configured commit size falls back to the default passed to the constructor.
    return (_upgradeXMLNode.getEncryptionCommitSize() == null) ? (_defaultEncryptionCommitSize) : (_upgradeXMLNode.getEncryptionCommitSize());
  }

  public boolean isAllowUnloggedOperations() {
    return _upgradeXMLNode.isAllowUnloggedOperations();
  }

  public boolean isDeferDropColumns() {
    // An override set by setDeferDropColumns takes precedence over the configured value until
    // unsetDeferDropColumns clears it.
    return (_deferDropColumnsOverride != null)? _deferDropColumnsOverride.booleanValue() : _upgradeXMLNode.isDeferDropColumns();
  }

  public boolean isSqlServerCreateIndexSortInTempDB() {
    return _upgradeXMLNode.isSqlServerCreateIndexSortInTempDB();
  }

  public boolean isUpdateStatistics() {
    return _upgradeXMLNode.isUpdateStatistics();
  }

  public OraParallelDmlType getOraParallelDmlType() {
    return _upgradeXMLNode.getOraParallelDmlType();
  }

  public OraParallelQueryType getOraParallelQuerySetting() {
    return _upgradeXMLNode.getOraParallelQueryType();
  }

  public int getDegreeOfParallelism() {
    return _upgradeXMLNode.getDegreeOfParallelism();
  }

  public void setDeferDropColumns(boolean deferDropColumnsOverride) {
    _deferDropColumnsOverride = deferDropColumnsOverride;
  }

  public void unsetDeferDropColumns() {
    _deferDropColumnsOverride = null;
  }

  public OraDdlSettings getOraDdlSettings() {
    return _oraDdlSettings;
  }

  public MssqlDdlSettings getMssqlDdlSettings() {
    return _mssqlDdlSettings;
  }

  public DataspaceConfig getDataspaceConfig() {
    return _dataspaceConfig;
  }

  /**
   * <p>Checks whether or not an index exists in the DataModel with particular column names and their order.</p>
   * <p>The DataModel must be fully initialized when this method is called</p>
   *
   * @param table   the DBTable in the DataModel containing the index
   * @param columns the column names and their order
   * @return null if the table is null, otherwise an instance of DBIndexInfo, which outlines
   *         the properties of the index existing in the DataModel
   * @throws DBException if no matching index exists for the given column names
   */
  static DBIndexInfo checkIndexInDataModel(AbstractTable table, IndexColumns columns) {
    DBIndexInfo indexInfo = null;
    if (table != null) {
      // A match needs the same key columns in the same order with the same sort directions.
      final DBColumnBasedIndex index = table.getColumnBasedIndexByKeys(columns.getKeyColumnNames(), columns.getSortAscending());
      if (index != null) {
        indexInfo = new DBIndexInfo(false, index.isSpatial(), index.isUnique());
      } else if (table.getPrimaryKey() != null
              && columns.getKeyColumnNames().length == 1
              && table.getPrimaryKey().getKeyColumn().getName().equalsIgnoreCase(columns.getKeyColumnNames()[0])
              && columns.getSortAscending()[0]) {
        // No declared index matches, but a single ascending column that equals the primary key
        // column, ignoring case, is covered by the primary key. It is reported as unique and
        // non-spatial, with the first flag set.
        indexInfo = new DBIndexInfo(true, false, true);
      } else {
        throw new DBException(DisplayKey.get("Java.Database.Configuration.DDL.NoMatchingIndex", columns.toString(), table.getName()));
      }
    }

    return indexInfo;
  }

  /**
   * <p>Checks whether or not a table exists in the DataModel with the provided name.</p>
   * <p>The DataModel must be fully initialized when this method is called<p/>
   *
   * @param tableName table name
   * @return null if no DataModel is available, otherwise the AbstractTable with the given name
   * @throws DBException if no table exists for the given name
   */
  static AbstractTable checkTableInDataModel(String tableName) {
    // Returns null without throwing when there is no database yet, so callers must handle a null
    // table.
    if (getDataModel() != null) {
      // Lookup order is regular tables, then staging tables, then typelist tables. A name found in
      // more than one place resolves to the earliest.
      final AbstractTable table = getDataModel().getAbstractDBTablesByName().get(tableName);
      if (table != null) {
        return table;
      }
      final DBStagingTable stagingTable = getDataModel().getDBStagingTablesByName().get(tableName);
      if (stagingTable != null) {
        return stagingTable;
      }
      final DBTypeListTable typeListTable = getDataModel().getDBTypeListTableByTableName(tableName);
      if (typeListTable != null) {
        return typeListTable;
      }
      throw new DBException(DisplayKey.get("Java.Database.Configuration.DDL.TableDoesNotExist", tableName));
    }
    return null;
  }

  private static DataModel getDataModel() {
    if (DatabaseDependencies.getDatabase() == null) {
      return null;
    } else {
      return DatabaseDependencies.getDatabase().getDataModel();
    }
  }

}
