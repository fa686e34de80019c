/*
 * Maps the data model's tables, indexes and LOB columns to database storage areas (Oracle
 * tablespaces or SQL Server filegroups) and checks those areas against the live database. The
 * constructor reads default dataspaces and per-table overrides through a DbDdlXMLConfigAdapter. It
 * rejects a table listed twice and an index override on a primary key's backing index. Every named
 * dataspace goes into a sorted multimap with a description of what uses it. The lookup methods
 * resolve in order: SQL Server partition scheme, then table or index override, then the default
 * for the table's kind. verifyDataspaces checks that each recorded dataspace exists and, on
 * Oracle, that the tablespaces holding SecureFile LOBs use automatic segment space management.
 */
package com.elnovio.pl.system.database.config;

import com.google.common.base.Joiner;
import com.google.common.collect.TreeMultimap;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.DBTypeListTable;
import com.elnovio.pl.system.database.schema.IndexColumns;
import com.elnovio.pl.system.database.support.OracleCatalogSupport;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.exception.UpgradeException;
import com.elnovio.pl.system.server.config.database.MssqlDbDdlXMLNode;
import com.elnovio.pl.system.server.config.database.OraDbDdlXMLNode;

import gw.api.locale.DisplayKey;
import gw.pl.exception.GWConfigurationException;
import gw.util.CiHashMap;
import gw.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

/**
 * Dataspace configuration for a dataModel.
 * <p/>
 * Validates the database configuration wrt the dataspace configuration. For example, do all configured tables, columns etc exists in the data model?
 * <p/>
 * Also, verifies that database object (tablespace oracle, filegroup for sql server) will be validated.
 * <p/>
 */
public class DataspaceConfig {
  /**
   * Per-table overrides keyed by table name. The constructor fills it for each configured table,
   * and getTableDataspaceSetting also creates an empty entry when only an index override is
   * stored.
   */
  private final CiHashMap<String, TableDataspaceSetting> _tablesByName = new CiHashMap<String, TableDataspaceSetting>();
  private final String _opDataspace;
  private final String _adminDataspace;
  private final String _typelistDataspace;
  private final String _stagingDataspace;
  private final String _indexDataspace;
  private final String _lobDataspace;
  /**
   * Dataspace name to descriptions of what uses it. A dataspace shared by several tables keeps one
   * description per use. Keys and values are kept sorted, so getAllConfiguredDataspaces and
   * getDataspaceConfigs come out in name order.
   */
  private final TreeMultimap<String, String> _allConfiguredDataspaces = TreeMultimap.create();
  /**
   * True only when the adapter supplied default dataspaces. When false, every lookup returns null
   * except the SQL Server table partition-scheme path in getTableDataspace, even if table
   * overrides were stored.
   */
  private final boolean _useDataspaces;

  DataspaceConfig() {
    // The cast selects the adapter overload, since a bare null would match all three
    // single-argument constructors. The result has no defaults and dataspaces disabled.
    this((DbDdlXMLConfigAdapter) null);
  }

  /**
   * Create a dataspace configuration from the AppServer DDL XML node (Microsoft SQL Server).
   */
  public DataspaceConfig(MssqlDbDdlXMLNode dbDdlxmlNode) {
    // create returns null for a null node, so a null node yields the disabled configuration.
    this(DbDdlXMLConfigAdapter.create(dbDdlxmlNode));
  }

  /**
   * Create a dataspace configuration from the AppServer DDL XML node (Oracle Server).
   */
  public DataspaceConfig(OraDbDdlXMLNode dbDdlxmlNode) {
    this(DbDdlXMLConfigAdapter.create(dbDdlxmlNode));
  }

  /**
   * Create a dataspace configuration
   *
   */
  DataspaceConfig(DbDdlXMLConfigAdapter configAdapter) {

    if (configAdapter != null) {
      //Set up defaults:
      if( configAdapter.getDefaultDataspaces() != null){
        // These five defaults are put into the multimap below without a null check. The multimap
        // orders its keys naturally, so they must be non-null; only the LOB default is optional.
        _opDataspace = configAdapter.getDefaultDataspaces().getOpDataspace();
        _adminDataspace = configAdapter.getDefaultDataspaces().getAdminDataspace();
        _typelistDataspace = configAdapter.getDefaultDataspaces().getTypelistDataspace();
        _stagingDataspace = configAdapter.getDefaultDataspaces().getStagingDataspace();
        _indexDataspace = configAdapter.getDefaultDataspaces().getIndexDataspace();
        _lobDataspace = configAdapter.getDefaultDataspaces().getLobDataspace();
        //Are we using dataspaces or not:
        _useDataspaces = true;

        _allConfiguredDataspaces.put(_opDataspace, "Default for OP tables");
        _allConfiguredDataspaces.put(_adminDataspace, "Default for ADMIN tables");
        _allConfiguredDataspaces.put(_typelistDataspace, "Default for TYPELIST tables");
        _allConfiguredDataspaces.put(_stagingDataspace, "Default for STAGING tables");
        _allConfiguredDataspaces.put(_indexDataspace, "Default for INDEXES");
        if (_lobDataspace != null) {
          _allConfiguredDataspaces.put(_lobDataspace, "Default for LOB columns");
        }
      }else{
        _opDataspace = null;
        _adminDataspace = null;
        _typelistDataspace = null;
        _stagingDataspace = null;
        _indexDataspace = null;
        _lobDataspace = null;
        //Are we using dataspaces or not:
        _useDataspaces = false;
      }

      // Table overrides are read even when no defaults were given. Their dataspaces are then still
      // recorded and checked by verifyDataspaces, but the lookups return null for them.
      if( configAdapter.getTableDataspaces() != null){
        for (TableDataspacesXMLConfigAdapter tableConfigWrapper : configAdapter.getTableDataspaces() ) {
          String tableName = tableConfigWrapper.getTableName();
          // The resolved table is needed below to look up the data-model definition of each index
          // named in an override.
          AbstractTable abstractTable = UpgraderConfiguration.checkTableInDataModel(tableName);

          // The same table entry is reused for this table's own index overrides. Any later entry
          // with the same name is a repeat and fails here.
          if (_tablesByName.containsKey(tableName)) {
            throw new GWConfigurationException(DisplayKey.get("Java.Database.Configuration.DDL.TableConfiguredMoreThanOnce", tableName));
          }

          // An entry is stored even when all three dataspaces are null. The TableDataspaceSetting
          // constructor records only the non-null ones.
          storeTableDataspaceOverride(tableName, tableConfigWrapper.getTableDataspace(), tableConfigWrapper.getIndexDataspace(), tableConfigWrapper.getLobDataspace());

          for (IndexDataspacesXMLConfigAdapter indexConfigWrapper : tableConfigWrapper.getIndexDataspaces() ) {
            // The key-column string is turned into IndexColumns, the same key type
            // getIndexDataspaceSetting builds from column names and sort flags. A later lookup
            // hits only when the two compare equal.
            IndexColumns indexColumns = new IndexColumns(indexConfigWrapper.getKeyColumns());
            DBIndexInfo dbIndexInfo = UpgraderConfiguration.checkIndexInDataModel(abstractTable, indexColumns);

            // Index entries without a tablespace are ignored entirely, so the primary-key check
            // only applies when an override is actually given.
            if (indexConfigWrapper.getIndexTablespace() != null) {
              // check for a primary key
              if (dbIndexInfo != null && dbIndexInfo.isPrimaryKey()) {
                // overriding the index dataspace of a primary key's backing index is not allowed
                throw new DBException(DisplayKey.get("Java.Database.Configuration.DDL.PrimaryKeyBackingIndexDisallowed",indexColumns.toString(), tableName));
              }
              // The table's setting was stored just above, so this adds to it rather than creating
              // a new one.
              storeIndexDataspaceOverride(tableName, indexColumns, indexConfigWrapper.getIndexTablespace());
            }
          }

        }
      }

    } else {
      _opDataspace = null;
      _adminDataspace = null;
      _typelistDataspace = null;
      _stagingDataspace = null;
      _indexDataspace = null;
      _lobDataspace = null;
      //Are we using dataspaces or not:
      _useDataspaces = false;
    }
  }

  /**************
   *
   * Dataspace Accessors:
   *
   **************/

  public boolean isUsingDataspaces() {
    return _useDataspaces;
  }

  /**
   * Is a lob dataspace configured for the whole database?
   */
  public boolean isUsingLobDataspace() {
    // A LOB default counts only when dataspaces are enabled at all.
    return _useDataspaces && _lobDataspace != null;
  }

  public String getAdminDataspace(){
    return _adminDataspace;
  }

  /**
   * Returns the lob tablespace set for the database, may be null. Specific lob tables might be using a different tablespace.
   * See getLobDataspace(tableName)
   */
  public String getLobDataspace() {
    return _lobDataspace;
  }

  /**
   * @return A list of all configured dataspaces and the associated tables/columns/etc..
   */
  public List<Pair<String, String>> getDataspaceConfigs() {
    // entries() yields one item per (dataspace, description) pair, and size() counts the same
    // pairs, so the list is sized exactly.
    List<Pair<String, String>> dataspaceConfigs = new ArrayList<Pair<String, String>>(_allConfiguredDataspaces.size());
    for (Map.Entry<String, String> configEntry : _allConfiguredDataspaces.entries()) {
      dataspaceConfigs.add(new Pair<String, String>(configEntry.getKey(), configEntry.getValue()));
    }
    return dataspaceConfigs;
  }

  /**
   * Returns the tablespace/filegroup this table should be assigned to based on the configured dataspace configurations.
   */
  public String getTableDataspace(AbstractTable abstractTable) {
    // A SQL Server partition scheme wins over everything, and it is checked before
    // isUsingDataspaces. A table with a configured scheme therefore gets it even when no default
    // dataspaces exist.
    if(abstractTable != null && DBType.getCurrentType().isSQLServer()){
      MssqlPartitionSchemeSettings mssqlPartitionSchemeSettings = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().getMssqlDdlSettings().getMssqlPartitionSchemeSettings();
      MssqlPartitionSchemeSettings.MssqlTablePartitionSchemeConfig tablePartitionSchemeConfig = mssqlPartitionSchemeSettings.getTablePartitionSchemeConfig(abstractTable.getName());
      if(tablePartitionSchemeConfig != null){
        String partitionScheme = tablePartitionSchemeConfig.getPartitionScheme();
        if(partitionScheme != null){
          return partitionScheme;
        }
      }
    }
    if (isUsingDataspaces()) {
      if (abstractTable == null) {
        // With no table to classify, the OP default is used.
        return _opDataspace;
      }

      // An entry created only for index overrides has a null table dataspace, so it falls through
      // to the kind-based default.
      TableDataspaceSetting tableDataspaceSetting = _tablesByName.get(abstractTable.getName());
      if (tableDataspaceSetting != null && tableDataspaceSetting.getTableTableDataspace() != null) {
        return tableDataspaceSetting.getTableTableDataspace(); // specific (configured) dataspace for this table
      }

      // using default tablespaces:
      if (abstractTable instanceof DBTable) {
        // Any AbstractTable subclass other than these three falls through and gets null.
        return ((DBTable) abstractTable).isAdminTable() ? _adminDataspace : _opDataspace;
      } else if (abstractTable instanceof DBTypeListTable) {
        return _typelistDataspace;
      } else if (abstractTable instanceof DBStagingTable) {
        return _stagingDataspace;
      }
    }
    return null;
  }

  /**
   * Gets the index dataspace for a column of a specific index.
   */
  public String getIndexDataspace(AbstractTable abstractTable, String[] colNames, boolean[] columnSortAscending) {
    if (isUsingDataspaces()) {
      // Checked before the SQL Server branch, so a null table never gets an index partition
      // scheme. Unlike the table path, index partition schemes apply only when dataspaces are
      // enabled.
      if (abstractTable == null) { // no table given: use the default
        return _indexDataspace;
      }
      if(DBType.getCurrentType().isSQLServer()){
        MssqlDdlSettings mssqlDdlSettings = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().getMssqlDdlSettings();
        String indexPartitionScheme = mssqlDdlSettings == null ? null : mssqlDdlSettings.getIndexPartitionScheme(abstractTable.getName(), colNames, columnSortAscending);
        if(indexPartitionScheme != null){
          return indexPartitionScheme;
        }
      }

      TableDataspaceSetting tableDataspaceSetting = _tablesByName.get(abstractTable.getName());
      if (tableDataspaceSetting != null) {
        // First tries an override for exactly these key columns and sort order, then the
        // table-wide index dataspace.
        String indexDataspaceSetting = tableDataspaceSetting.getIndexDataspaceSetting(colNames, columnSortAscending);
        if (indexDataspaceSetting != null) {
          return indexDataspaceSetting;
        }
      }

      // Indexes of staging tables go with the staging default rather than the index default,
      // unless an override applied above.
      if (abstractTable instanceof DBStagingTable) {
        return _stagingDataspace;
      }
      return _indexDataspace;
    } else {
      return null;
    }
  }

  /**
   * Gets index dataspace for a table - if the table has specific index dataspace configuration, use that,
   * otherwise, use the default index dataspace (the staging dataspace for staging tables)
   */
  public String getIndexDataspace(AbstractTable abstractTable) {
    // Null column arrays skip the per-index lookup, leaving the table-wide index dataspace or the
    // defaults.
    return getIndexDataspace(abstractTable, null, null);
  }

  /**
   * The lob dataspace for a table. If there isn't a lob dataspace configured null is returned. Check out
   * isUsingLobDataspace().
   *
   * @param tableName The table name
   * @return The configured lob dataspace - may return null
   */
  public String getLobDataspace(String tableName) {
    // Precedence: the table's own LOB dataspace, then the database LOB default, else null. For
    // example, with no LOB default and no override, the result is null.
    if (isUsingDataspaces()) {
      TableDataspaceSetting tableDataspaceSetting = _tablesByName.get(tableName);
      if (tableDataspaceSetting != null && tableDataspaceSetting.getTableLobDataspace() != null) {
        return tableDataspaceSetting.getTableLobDataspace();
      } else if (_lobDataspace != null) {
        return _lobDataspace; // use the database configuration
      }
    }
    return null;
  }

  /************
   *
   * Verification methods
   *
   ***********/

  /**
   * Goes out to the schema and verifies that tablespaces in the configuration exists in the schema.
   */
  public void verifyDataspaces() {
    // check every configured dataspace exists in the database
    List<String> dataspacesInError = new ArrayList<String>();
    // The key set holds each name once, so a dataspace used by several tables is queried once. All
    // missing ones are collected first and reported together in one exception.
    for (String dataspace : _allConfiguredDataspaces.keySet()) {
      if (!DatabaseDependencies.getDatabase().getDBCatalogSupport().dataspaceExists(dataspace)) {
        dataspacesInError.add(dataspace);
      }
    }
    if (!dataspacesInError.isEmpty()) {
      throw new UpgradeException(DisplayKey.get("Java.Database.DataspaceNotFound", Joiner.on(",").join(dataspacesInError)));
    }
    // Runs only after every dataspace is known to exist.
    if (DBType.getCurrentType().isOracle()) {
      checkSecureFileLobsGoInAssmTablespaces();
    }
  }

  /**
   * Verifies that tablespaces which will hold SecureFile LOBs use Automatic Segment Space Management.
   */
  private void checkSecureFileLobsGoInAssmTablespaces() {
    Database database = DatabaseDependencies.getDatabase();
    if (database != null) {
      // The cast relies on the caller having confirmed the current database type is Oracle.
      OracleCatalogSupport oraCatalogSupport = (OracleCatalogSupport) database.getDBCatalogSupport();
      if (oraCatalogSupport != null) {
        OraLobSettingsImpl oraLobSettings = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().getOraDdlSettings().getOraLobSettings();
        // When SecureFile LOBs are configured for the whole database, either the LOB default alone
        // is checked or, without one, every configured dataspace is. Either way the first non-ASSM
        // tablespace throws.
        if (oraLobSettings.isSecureFileLobsConfiguredForDatabase()) {
          // Table-specific LOB overrides are not consulted in this branch; only the database
          // default decides.
          String lobTablespace = getLobDataspace(); // use the database default if configured
          if (lobTablespace != null) {
            if (!oraCatalogSupport.isTablespaceAutoSpaceManagement(lobTablespace)) {
              throw new DBException(DisplayKey.get("Java.Database.LobTablespaceNotASSM", lobTablespace));
            }
          } else {
            // lob tablespace is not configured
            for (String tablespace : getAllConfiguredDataspaces()) {
              if (!oraCatalogSupport.isTablespaceAutoSpaceManagement(tablespace)) {
                throw new DBException(DisplayKey.get("Java.Database.SecureFileLobsConfiguredAndTablespaceNotASSM", tablespace));
              }
            }
          }
        } else {
          // not all are securefiles
          Set<String> tablespacesHoldingLobs = new HashSet<String>();
          // Only the listed tables are considered. A table whose LOB dataspace resolves to null
          // (no override and no default, or dataspaces off) adds nothing, and the set removes
          // repeats.
          for (String tableConfiguredWithSecureFileLob : oraLobSettings.getTablesConfiguredWithSecureFileLobs()) {
            String lobDataspace = getLobDataspace(tableConfiguredWithSecureFileLob);
            if (lobDataspace != null) {
              tablespacesHoldingLobs.add(lobDataspace);
            }
          }

          // Iterates over a copy because removing from the set while iterating it directly would
          // throw ConcurrentModificationException. The tablespaces left afterwards are the
          // non-ASSM ones, reported together.
          for (String tablespaceHoldingLob : new ArrayList<String>(tablespacesHoldingLobs)) {
            assert tablespaceHoldingLob != null;
            if (oraCatalogSupport.isTablespaceAutoSpaceManagement(tablespaceHoldingLob)) {
              boolean removed = tablespacesHoldingLobs.remove(tablespaceHoldingLob);
              assert removed;
            }
          }
          if (!tablespacesHoldingLobs.isEmpty()) {
            throw new DBException(DisplayKey.get("Java.Database.LobTablespaceNotASSM", Joiner.on(", ").join(tablespacesHoldingLobs)));
          }
        }
      }
    }
  }

  /**
   * Returns the multimap's key view, sorted by name, not a snapshot.
   */
  public SortedSet<String> getAllConfiguredDataspaces() {
    return _allConfiguredDataspaces.keySet();
  }

  /**************
   *
   * Private:
   *
   **************/

  private void storeTableDataspaceOverride(String tableName, String tableDataspace, String indexDataspace, String lobDataspace) {
    // Replaces any earlier entry for the name; the constructor's duplicate check keeps this from
    // discarding an entry.
    _tablesByName.put(tableName, new TableDataspaceSetting(tableName, tableDataspace, indexDataspace, lobDataspace));
  }

  private void storeIndexDataspaceOverride(String tableName, IndexColumns indexColumns, String indexDataspace) {
    TableDataspaceSetting tableDataspaceSetting = getTableDataspaceSetting(tableName);
    // A second override for equal key columns replaces the first in the map, while both
    // descriptions stay in the multimap.
    tableDataspaceSetting._indexDataspaces.put(indexColumns, indexDataspace);
    _allConfiguredDataspaces.put(indexDataspace, "Table " + tableName + " index key columns " + indexColumns.toString());
  }

  /**
   * Get-or-create, so index overrides can be stored whether or not a table entry exists yet.
   */
  private TableDataspaceSetting getTableDataspaceSetting(String tableName) {
    TableDataspaceSetting tableDataspaceSetting = _tablesByName.get(tableName);
    if (tableDataspaceSetting == null) {
      tableDataspaceSetting = new TableDataspaceSetting(tableName, null, null, null);
      _tablesByName.put(tableName, tableDataspaceSetting);
    }
    return tableDataspaceSetting;
  }

  /**
   * Non-static so its constructor can register dataspaces in the enclosing instance's multimap.
   */
  private class TableDataspaceSetting {
    /**
     * Per-index overrides keyed by key columns and sort order, filled only through
     * storeIndexDataspaceOverride.
     */
    private HashMap<IndexColumns, String> _indexDataspaces = new HashMap<IndexColumns, String>();

    private String _tableName;
    private String _tableTableDataspace;
    private String _tableIndexDataspace;
    private String _tableLobDataspace;

    private TableDataspaceSetting(String tableName, String tableTableDataspace, String tableIndexDataspace, String tableLobDataspace) {
      _tableName = tableName;
      _tableTableDataspace = tableTableDataspace;
      _tableIndexDataspace = tableIndexDataspace;
      _tableLobDataspace = tableLobDataspace;

      // Registration happens only here at construction. A setting created with all nulls registers
      // nothing, and index overrides are registered separately.
      if (_tableTableDataspace != null) {
        _allConfiguredDataspaces.put(_tableTableDataspace, "Table " + tableName);
      }
      if (_tableIndexDataspace != null) {
        _allConfiguredDataspaces.put(_tableIndexDataspace, "Table " + tableName + " indexes");
      }
      if (_tableLobDataspace != null) {
        _allConfiguredDataspaces.put(_tableLobDataspace, "Table " + tableName + " lob columns");
      }
    }

    public String getTableTableDataspace() {
      return _tableTableDataspace;
    }


    public String getTableLobDataspace() {
      return _tableLobDataspace;
    }

    /**
     * The exact-index lookup needs both arrays. On a miss, or without them, this falls back to the
     * table-wide index dataspace, which may be null so that the caller's defaults apply.
     */
    private String getIndexDataspaceSetting(String[] keyColumnNames, boolean[] columnSortAscending) {
      if (keyColumnNames != null && columnSortAscending != null) {
        String indexDataspace = _indexDataspaces.get(new IndexColumns(keyColumnNames, columnSortAscending));
        if (indexDataspace != null) {
          return indexDataspace;
        }
      }
      return _tableIndexDataspace;
    }

    @Override
    public String toString() {
      return _tableName + ", table dataspace=" + _tableTableDataspace + ", index dataspace=" + _tableIndexDataspace + ", lob dataspace=" + _tableLobDataspace;
    }
  }
}
