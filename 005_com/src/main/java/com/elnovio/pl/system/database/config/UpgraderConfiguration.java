package com.elnovio.pl.system.database.config;

import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DataModel;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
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
 * This class provides access to configurable database and upgrade related settings.
 *  Settings are read from the underlying XML nodes, but some data is cached.
 */

public class UpgraderConfiguration {

  private final UpgradeXMLNode _upgradeXMLNode;

  private final int _defaultEncryptionCommitSize;

  // Set to true or false iff {@link #setDeferDropColumns(boolean)} or {@link #unsetDeferDropColumns()} have been called.
  private Boolean _deferDropColumnsOverride;
  private DataspaceConfig _dataspaceConfig;

  private OraDdlSettings _oraDdlSettings;
  private MssqlDdlSettings _mssqlDdlSettings;

  private final VersionTriggersSettings _versionTriggersConfigurations;

  private OracleDatabaseStatisticsConfig _oracleStatisticsConfig;

  /**
   * Create an UpgraderConfiguration based on the default configuration.
   * @param dbType The database type.
   * @param defaultEncryptionCommitSize Encryption commit size used when none is configured.
   */
  public UpgraderConfiguration(DBType dbType, int defaultEncryptionCommitSize)
  {
    this(dbType, new UpgradeXMLNode(), defaultEncryptionCommitSize);
  }

  /**
   * Construct based on an upgrade configuration XML node.
   * @param dbType The database type.
   * @param upgradeXMLNode The upgrade XML node.
   * @param defaultEncryptionCommitSize Encryption commit size used when none is configured.
   */
  public UpgraderConfiguration(DBType dbType, UpgradeXMLNode upgradeXMLNode, int defaultEncryptionCommitSize)
  {
    _upgradeXMLNode = upgradeXMLNode;
    _defaultEncryptionCommitSize = defaultEncryptionCommitSize;

    // With a null node, every settings field stays null, and getters that read _upgradeXMLNode
    // need a non-null node.
    _versionTriggersConfigurations = upgradeXMLNode == null ? null : new VersionTriggersSettings(upgradeXMLNode.getVersionTriggersXMLNode());

    if( upgradeXMLNode == null )
      return;

    // Only ORACLE builds OraDdlSettings and only SQL_SERVER builds MssqlDdlSettings; for other
    // types those getters return null.
    switch (dbType)
    {
      case ORACLE:
        _oraDdlSettings = new OraDdlSettings(upgradeXMLNode.getOraDbDdlXMLNode());
        _dataspaceConfig = new DataspaceConfig(upgradeXMLNode.getOraDbDdlXMLNode());
        break;
      case SQL_SERVER:
        _mssqlDdlSettings = new MssqlDdlSettings(upgradeXMLNode.getMssqlDbDdlXMLNode());
        _dataspaceConfig = new DataspaceConfig(upgradeXMLNode.getMssqlDbDdlXMLNode());
        break;
      case POSTGRESQL:
        _dataspaceConfig = new DataspaceConfig(upgradeXMLNode.getPgDbDdlXMLNode());
        break;
      // Other database types get a dataspace config with no XML node.
      default:
        _dataspaceConfig = new DataspaceConfig();
        break;
    }
  }

  public UpgradeXMLNode getUpgradeXMLNode()
  {
    return _upgradeXMLNode;
  }

  /**
   * Return the oracle database statistics configuration.  This is used to configure
   * how statistics get updated and how Preferences are handled.  It is generated
   * from the database statistics XML configuration on first use.
   *
   * @return The {@link OracleDatabaseStatisticsConfig}.
   */
  public OracleDatabaseStatisticsConfig getOracleStatisticsConfig() {
    // Precondition checked only with -ea: Oracle stats preferences must be enabled.
    assert DatabaseDependencies.getDatabase().getDBStatisticsSupport().getDBStatisticsConfig().isUseOracleStatsPreferences();
    // Generated on the first call and cached for later calls.
    if (_oracleStatisticsConfig == null) {
      _oracleStatisticsConfig = (new OracleStatisticsConfigGenerator()).generateConfigFromXML(
          DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode().getDatabasestatistics()
      );
    }
    return _oracleStatisticsConfig;
  }

  public VersionTriggersSettings getVersionTriggersConfigurations()
  {
    return _versionTriggersConfigurations;
  }

  public VersionTriggerSettings getVersionTriggerSettings(VersionAction versionAction){
    // Looked up by the action's runtime class name. This throws if the configuration was built
    // from a null node.
    return getVersionTriggersConfigurations().getVersionTriggerConfiguration(versionAction.getClass().getName());
  }

  // We can optionally enforce a particular degree of parallelism across the board
  // and we also have a more specific Oracle setting
  public int getDegreeOfParallelismForDDL()
  {
    return _upgradeXMLNode.getDegreeOfParallelismForDDL();
  }

  /**
   * Return number of entities to batch up when encrypting in the encrypt workflow.
   * @return The number of entities.
   */
  public int getEncryptionCommitSize() {
    // Set a default
    return (_upgradeXMLNode.getEncryptionCommitSize() == null) ?
               _defaultEncryptionCommitSize : _upgradeXMLNode.getEncryptionCommitSize();
  }

  public boolean isAllowUnloggedOperations(){
    return _upgradeXMLNode.isAllowUnloggedOperations();
  }

  /**
   * Return whether to defer drop columns when running the upgrader in this JVM process (overrides configuration settings).
   * @return True if to defer drop columns in the upgrade; false otherwise.
   */
  public boolean isDeferDropColumns(){
    // A set override wins; null falls back to the XML setting.
    return _deferDropColumnsOverride != null ? _deferDropColumnsOverride : _upgradeXMLNode.isDeferDropColumns();
  }

  /**
   * @return configuration setting for SQL Server.
   */
  public boolean isSqlServerCreateIndexSortInTempDB() {
    return _upgradeXMLNode.isSqlServerCreateIndexSortInTempDB();
  }

  /**
   * @return configuration setting for whether to update statistics.
   */
  public boolean isUpdateStatistics() {
    return _upgradeXMLNode.isUpdateStatistics();
  }

  public OraParallelDmlType getOraParallelDmlType(){
    return _upgradeXMLNode.getOraParallelDmlType();
  }

  public OraParallelQueryType getOraParallelQuerySetting(){
    return _upgradeXMLNode.getOraParallelQueryType();
  }

  public int getDegreeOfParallelism(){
    return _upgradeXMLNode.getDegreeOfParallelism();
  }

  /**
   * Explicitly set defer drop columns, overriding the configured setting.
   * @param deferDropColumns Set flag to not automatically drop columns missing from type definitions after upgrade.
   */
  public void setDeferDropColumns(boolean deferDropColumns)
  {
    _deferDropColumnsOverride = deferDropColumns;
  }

  public void unsetDeferDropColumns()
  {
    _deferDropColumnsOverride = null;
  }

  public OraDdlSettings getOraDdlSettings()
  {
    return _oraDdlSettings;
  }

  public MssqlDdlSettings getMssqlDdlSettings()
  {
    return _mssqlDdlSettings;
  }

  public DataspaceConfig getDataspaceConfig() {
    return _dataspaceConfig;
  }

  /**
   * Validate that the index defined by keyColumns is defined in the data model for the given table.
   *
   * @param table The table the index is on; may be null.
   * @param keyColumns The index's key columns.
   * @return DBIndexInfo for the matching index; null if table is null.
   */
  static DBIndexInfo checkIndexInDataModel(AbstractTable table, IndexColumns keyColumns)
  {
    // A null table skips validation and returns null.
    DBIndexInfo indexInfo = null;
    if (table != null)
    {
      // Matches on both the key columns and their sort directions.
      DBColumnBasedIndex index = table.getColumnBasedIndexByKeys(keyColumns.getKeyColumnNames(),keyColumns.getSortAscending());
      // With no explicit index, a single ascending column equal to the PK column is taken as the
      // primary key index. It is reported as unique and not spatial.
      if (index != null)
        indexInfo = new DBIndexInfo(false, index.isSpatial(), index.isUnique());
      else if (table.getPrimaryKey() != null && keyColumns.getKeyColumnNames().length == 1
            && table.getPrimaryKey().getKeyColumn().getName().equalsIgnoreCase(keyColumns.getKeyColumnNames()[0])
            && keyColumns.getSortAscending()[0])
        indexInfo = new DBIndexInfo(true, false, true);
      else
        throw new DBException(DisplayKey.get("Java.Database.Configuration.DDL.NoMatchingIndex", keyColumns.toString(), table.getName()));
    }

    return indexInfo;
  }

  /**
   * Validate that the table named by tableName is defined in the data model.
   *
   * @param tableName Name of a table, which may be a normal table, a staging table or a typelist table
   * @return The table acquired from the DataModel. If none exists, throws a DBException. If database is not accessible, returns null.
   */
  static AbstractTable checkTableInDataModel( String tableName )
  {
    // Search order is regular tables, then staging tables, then typelist tables, and the first
    // match wins. Returns null when no database is available.
    if (getDataModel() != null)
    {
      AbstractTable table = getDataModel().getAbstractDBTablesByName().get( tableName );
      if ( table != null )
      {
        return table;
      }
      table = getDataModel().getDBStagingTablesByName().get( tableName );
      if ( table != null )
      {
        return table;
      }
      table = (AbstractTable) getDataModel().getDBTypeListTableByTableName( tableName );
      if ( table != null )
      {
        return table;
      }
      throw new DBException( DisplayKey.get( "Java.Database.Configuration.DDL.TableDoesNotExist", tableName ) );
    }
    return null;
  }

  private static DataModel getDataModel() {
    // Null when no database is registered, which makes the checks above skip validation.
    if( DatabaseDependencies.getDatabase() == null )
      return null;
    return DatabaseDependencies.getDatabase().getDataModel();
  }
}
