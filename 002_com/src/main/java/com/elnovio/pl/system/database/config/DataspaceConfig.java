/*
 * Works out which dataspace (tablespace or filegroup) a table, an index or a LOB column goes to.
 * The constructors load the database-wide defaults from XML nodes. The storeTableDataspaceMapping
 * and addIndexDataspaceOverride methods then layer per-table and per-index-key overrides into
 * _tablesByName. The lookups try a SQL Server partition scheme first, then a table or index
 * override, then a default chosen by table kind. They return null when no dataspace settings were
 * loaded. Every dataspace name that is set is also recorded with a description in
 * _allConfiguredDataspaces, which verifyDataspaces checks against the database catalog.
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
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.server.config.database.Db2TableTablespacesXMLNode;
import com.elnovio.pl.system.server.config.database.MssqlFilegroupsXMLNode;
import com.elnovio.pl.system.server.config.database.MssqlIndexDdlXMLNode;
import com.elnovio.pl.system.server.config.database.MssqlTableFilegroupsXMLNode;
import com.elnovio.pl.system.server.config.database.OraIndexDdlXMLNode;
import com.elnovio.pl.system.server.config.database.OraTableTablespacesXMLNode;
import com.elnovio.pl.system.server.config.database.TablespacesXMLNode;

import gw.util.CiHashMap;
import gw.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

/**
 * Stores the default and special tablespace/dataspace configuration.
 */
public class DataspaceConfig {
  /**
   * Per-table overrides keyed by table name. An entry is replaced by storeTableDataspaceMapping,
   * or created empty on demand by getTableDataspaceSetting when an index override arrives first.
   */
  private CiHashMap<String, TableDataspaceSetting> _tablesByName = new CiHashMap<String, TableDataspaceSetting>();

  /**
   * Database-wide defaults, null until one of the XML constructors fills them. Only the LOB
   * default is treated as optional.
   */
  private String _opDataspace = null;
  private String _adminDataspace = null;
  private String _typelistDataspace = null;
  private String _stagingDataspace = null;
  private String _indexDataspace = null;
  private String _lobDataspace = null;
  /**
   * Maps each dataspace name to every role it is configured for; keys and descriptions are both
   * sorted, and a repeated pair is stored once. Natural ordering does not accept null keys, which
   * is why optional names are null-checked before each put.
   */
  private final TreeMultimap<String, String> _allConfiguredDataspaces = TreeMultimap.create();
  /**
   * Gates every lookup: while false, getTableDataspace can still return a SQL Server partition
   * scheme, and the other lookups return null.
   */
  private boolean _useDataspaces = false;

  /**
   * Leaves every default null and dataspaces switched off.
   */
  DataspaceConfig() {
  }

  /**
   * A null node gives the same state as the no-argument constructor, so a configuration without
   * filegroups simply disables dataspaces.
   */
  DataspaceConfig(MssqlFilegroupsXMLNode mssqlFilegroups) {
    if (mssqlFilegroups != null) {
      _opDataspace = mssqlFilegroups.getOp();
      _adminDataspace = mssqlFilegroups.getAdmin();
      _typelistDataspace = mssqlFilegroups.getTypelist();
      _stagingDataspace = mssqlFilegroups.getStaging();
      _indexDataspace = mssqlFilegroups.getIndex();
      _lobDataspace = mssqlFilegroups.getLob();

      this._useDataspaces = true;

      _allConfiguredDataspaces.put(_opDataspace, "Default for OP tables");
      _allConfiguredDataspaces.put(_adminDataspace, "Default for ADMIN tables");
      _allConfiguredDataspaces.put(_typelistDataspace, "Default for TYPELIST tables");
      _allConfiguredDataspaces.put(_stagingDataspace, "Default for STAGING tables");
      _allConfiguredDataspaces.put(_indexDataspace, "Default for INDEXES");
      if (_lobDataspace != null) {
        _allConfiguredDataspaces.put(_lobDataspace, "Default for LOB columns");
      }
    }
  }

  /**
   * Expects a non-null node, since it reads from it at once; the descriptions differ from the
   * filegroup constructor only in wording.
   */
  public DataspaceConfig(TablespacesXMLNode tablespaces) {
    _opDataspace = tablespaces.getOp();
    _adminDataspace = tablespaces.getAdmin();
    _typelistDataspace = tablespaces.getTypelist();
    _stagingDataspace = tablespaces.getStaging();
    _indexDataspace = tablespaces.getIndex();
    _lobDataspace = tablespaces.getLob();

    this._useDataspaces = true;

    _allConfiguredDataspaces.put(_opDataspace, "Database default for OP tables");
    _allConfiguredDataspaces.put(_adminDataspace, "Database default for ADMIN tables");
    _allConfiguredDataspaces.put(_typelistDataspace, "Database default for TYPELIST tables");
    _allConfiguredDataspaces.put(_stagingDataspace, "Database default for STAGING tables");
    _allConfiguredDataspaces.put(_indexDataspace, "Database default for INDEXES");
    if (_lobDataspace != null) {
      _allConfiguredDataspaces.put(_lobDataspace, "Database default for LOB columns");
    }
  }

  /**
   * @return true if a dataspace config included tablespace/filegroup information
   */
  public boolean isUsingDataspaces() {
    return _useDataspaces;
  }

  /**
   * True only when a global LOB default exists; per-table LOB overrides are not considered here.
   */
  public boolean isUsingLobDataspace() {
    return _useDataspaces && _lobDataspace != null;
  }

  public String getAdminDataspace() {
    return _adminDataspace;
  }

  public String getLobDataspace() {
    return _lobDataspace;
  }

  /**
   * Flattens the multimap into one pair per (dataspace, role), ordered by dataspace and then by
   * description. For example, if OP and ADMIN both use DATA, two pairs come back: (DATA, Default
   * for ADMIN tables) and (DATA, Default for OP tables).
   */
  public List<Pair<String, String>> getDataspaceConfigs() {
    // Multimap size counts pairs rather than distinct names, so the list is sized exactly.
    final List<Pair<String, String>> dataspaceConfigs = new ArrayList<Pair<String, String>>(_allConfiguredDataspaces.size());
    for (Map.Entry<String, String> configEntry : _allConfiguredDataspaces.entries()) {
      dataspaceConfigs.add(new Pair<String, String>(configEntry.getKey(), configEntry.getValue()));
    }
    return dataspaceConfigs;
  }

  /**
   * Resolution order: on SQL Server a partition scheme configured for the table wins, even when
   * dataspaces are off. Next comes the table's own override, then the default for its kind. A
   * table of any other AbstractTable kind gets null.
   */
  public String getTableDataspace(AbstractTable table) {
    if(table != null && DBType.getCurrentType().isSQLServer()){
      // Reads the partition settings through the global configuration, so that configuration must
      // already be in place when this runs on SQL Server.
      MssqlPartitionSchemeSettings mssqlPartitionSchemeSettings = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().getMssqlDdlSettings().getMssqlPartitionSchemeSettings();
      MssqlPartitionSchemeSettings.MssqlTablePartitionSchemeConfig tablePartitionSchemeConfig = mssqlPartitionSchemeSettings.getTablePartitionSchemeConfig(table.getName());
      if(tablePartitionSchemeConfig != null) {
        final String partitionScheme = tablePartitionSchemeConfig.getPartitionScheme();
        if(partitionScheme != null) return partitionScheme;
      }
    }

    if (isUsingDataspaces()) {
      // With no table to inspect, the OP default stands in.
      if (table == null) {
        return _opDataspace;
      }
      final TableDataspaceSetting tds = _tablesByName.get(table.getName());
      if (tds != null && tds.getTableTableDataspace() != null) {
        return tds.getTableTableDataspace();
      }
      // Admin tables and all other DBTables are split between the two defaults; an override
      // checked above takes precedence over both.
      if (table instanceof DBTable) {
        return ((DBTable) table).isAdminTable() ? _adminDataspace : _opDataspace;
      } else if (table instanceof DBTypeListTable) {
        return _typelistDataspace;
      } else if (table instanceof DBStagingTable) {
        return _stagingDataspace;
      }
    }
    return null;
  }

  /**
   * Resolution order: a null table gives the index default. Next, on SQL Server, comes a partition
   * scheme matched by table and key columns. Then the table's key-specific or table-level index
   * override, and finally a default chosen by table kind. Unlike getTableDataspace, even the
   * partition scheme is ignored while dataspaces are off.
   */
  public String getIndexDataspace(AbstractTable table, final String[] colNames, final boolean[] columnSortAscending) {
    if (isUsingDataspaces()) {
      if (table == null) {
        return _indexDataspace;
      }

      if(DBType.getCurrentType().isSQLServer()){
        final MssqlDdlSettings mssqlDdlSettings = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().getMssqlDdlSettings();

        // Missing SQL Server DDL settings just skip the partition-scheme step.
        final String indexPartitionScheme = mssqlDdlSettings == null ? null :
                mssqlDdlSettings.getIndexPartitionScheme(table.getName(), colNames, columnSortAscending);

        if(indexPartitionScheme != null) return indexPartitionScheme;
      }

      final TableDataspaceSetting tds = _tablesByName.get(table.getName());

      // The setting returns null when it has neither a matching key override nor a table-level
      // index dataspace, and the defaults below then apply.
      if (tds != null) {
        final String indexDataspaceSetting = tds.getIndexDataspaceSetting(colNames, columnSortAscending);

        if (indexDataspaceSetting != null) {
          return indexDataspaceSetting;
        }
      }

      // Indexes on staging tables stay with the staging data instead of the index default.
      if (table instanceof DBStagingTable) {
        return _stagingDataspace;
      } else {
        // Admin tables and everything else goes by default.
        return _indexDataspace;
      }
    }
    return null;
  }

  /**
   * Null columns and sort flags skip key-specific overrides, so only a table-level index override
   * or the defaults can apply.
   */
  public String getIndexDataspace(AbstractTable table) {
    return getIndexDataspace(table, null, null);
  }

  /**
   * Takes a table name, not a table. The table's LOB override wins over the global LOB default,
   * and null means neither is set.
   */
  public String getLobDataspace(String tableName) {
    if (isUsingDataspaces()) {
      final TableDataspaceSetting tds = _tablesByName.get(tableName);
      if (tds != null && tds.getTableLobDataspace() != null) {
        return tds.getTableLobDataspace();
      }
      if (_lobDataspace != null) {
        return _lobDataspace;
      }
    }
    return null;
  }

  /**
   * Checks each distinct configured name against the catalog. All missing names are gathered
   * before throwing, so a single error lists them comma-joined, for example "A,B".
   */
  public void verifyDataspaces() {
    final List<String> dataspacesInError = new ArrayList<String>();
    // keySet yields a name once even when it serves several roles.
    for (String dataspace : _allConfiguredDataspaces.keySet()) {
      if (!DatabaseDependencies.getDatabase().getDBCatalogSupport().dataspaceExists(dataspace)) {
        dataspacesInError.add(dataspace);
      }
    }
    if (!dataspacesInError.isEmpty()) {
      throw new UpgradeException(PLDisplayKeys.Java_Database_DataspaceNotFound.localize(Joiner.on(",").join(dataspacesInError)));
    }

    // Oracle: tablespaces that hold SecureFile LOBs must use automatic segment space management (ASSM).
    if (DBType.getCurrentType().isOracle()) {
      // The ASSM check runs only after every name is known to exist, so it never asks about a
      // missing tablespace.
      checkSecureFileLobsGoInAssmTablespaces();
    }
  }

  /**
   * SecureFile LOBs must live in ASSM tablespaces. Which tablespaces are checked depends on
   * whether SecureFile is configured for the whole database or only for listed tables.
   */
  private void checkSecureFileLobsGoInAssmTablespaces() {
    final Database database = DatabaseDependencies.getDatabase();
    if (database != null) {
      // The cast relies on the caller having confirmed an Oracle database.
      OracleCatalogSupport oraCatalogSupport = (OracleCatalogSupport) database.getDBCatalogSupport();
      if (oraCatalogSupport != null) {
        OraLobSettingsImpl oraLobSettings = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().getOraDdlSettings().getOraLobSettings();
        // Database-wide SecureFile: a global LOB tablespace receives every LOB, so only it is
        // checked. Otherwise every configured tablespace could hold LOBs and all are checked.
        if (oraLobSettings.isSecureFileLobsConfiguredForDatabase()) {
          String lobTablespace = getLobDataspace();
          if (lobTablespace != null) {
            // all lobs go to the lob tablespace, so only the lob tablespace is required to be ASSM.
            if (!oraCatalogSupport.isTablespaceAutoSpaceManagement(lobTablespace)) {
              throw new DBException(PLDisplayKeys.Java_Database_LobTablespaceNotASSM.localize(lobTablespace));
            }
          }
          else {
            // no lob tablespace, but SecureFile lobs are configured. check all tablespaces here confirming they are all ASSM
            for (String tablespace : getAllConfiguredDataspaces()) {
              // Names come in sorted order, so the first non-ASSM name alphabetically is the one
              // reported.
              if (!oraCatalogSupport.isTablespaceAutoSpaceManagement(tablespace)) {
                throw new DBException(PLDisplayKeys.Java_Database_SecureFileLobsConfiguredAndTablespaceNotASSM.localize(tablespace));
              }
            }
          }
        }
        else {
          // SecureFile lobs are not configured for the whole database; the lob tablespaces of tables explicitly
          // configured with SecureFile lobs must be ASSM.
          Set<String> tablespacesHoldingLobs = new HashSet<String>();
          // Each listed table contributes its LOB override or the global LOB default. The set
          // collapses tables that share a tablespace, so each one is queried once.
          for (String tableConfiguredWithSecureFileLob : oraLobSettings.getTablesConfiguredWithSecureFileLobs()) {
            final String lobDataspace = getLobDataspace(tableConfiguredWithSecureFileLob);
            if (lobDataspace != null) {
              tablespacesHoldingLobs.add(lobDataspace);
            }
          }

          // remove the ASSM tablespaces; any tablespace left over is not ASSM
          for (Iterator<String> iterator = tablespacesHoldingLobs.iterator(); iterator.hasNext(); ) {
            String tablespaceHoldingLob = iterator.next();
            assert tablespaceHoldingLob != null;
            if (oraCatalogSupport.isTablespaceAutoSpaceManagement(tablespaceHoldingLob)) {
              iterator.remove();
            }
          }

          if (!tablespacesHoldingLobs.isEmpty()) {
            throw new DBException(PLDisplayKeys.Java_Database_LobTablespaceNotASSM.localize(Joiner.on(", ").join(tablespacesHoldingLobs)));
          }
        }
      }
    }
  }

  /**
   * Sorted distinct names, the same set verifyDataspaces checks.
   */
  public SortedSet<String> getAllConfiguredDataspaces() {
    return _allConfiguredDataspaces.keySet();
  }

  /**
   * A null node stores nothing, so any earlier mapping for the table is kept.
   */
  void storeTableDataspaceMapping(String tableName, MssqlTableFilegroupsXMLNode mssqlTableFilegroups) {
    if (mssqlTableFilegroups != null) {
      storeTableDataspaceMapping(tableName, mssqlTableFilegroups.getTableFilegroup(), mssqlTableFilegroups.getIndexFilegroup(), mssqlTableFilegroups.getLobFilegroup());
    }
  }

  void storeTableDataspaceMapping(String tableName, OraTableTablespacesXMLNode oraTableTablespaces) {
    if (oraTableTablespaces != null) {
      storeTableDataspaceMapping(tableName, oraTableTablespaces.getTableTablespace(), oraTableTablespaces.getIndexTablespace(), oraTableTablespaces.getLobTablespace());
    }
  }

  void storeTableDataspaceMapping(String tableName, Db2TableTablespacesXMLNode db2TableTablespaces) {
    if (db2TableTablespaces != null) {
      storeTableDataspaceMapping(tableName, db2TableTablespaces.getTableTablespace(), db2TableTablespaces.getIndexTablespace(), db2TableTablespaces.getLobTablespace());
    }
  }
  
  /**
   * Replaces the table's whole setting, including its key-specific index overrides. Table mappings
   * must therefore be stored before addIndexDataspaceOverride calls for the same table, or those
   * overrides are lost. Descriptions recorded earlier stay in the multimap.
   */
  void storeTableDataspaceMapping(String tableName, String tableTableDataspace, String tableIndexDataspace, String tableLobDataspace) {
    _tablesByName.put(tableName, new TableDataspaceSetting(tableName, tableTableDataspace, tableIndexDataspace, tableLobDataspace));
  }

  /**
   * Acts only when the node names a tablespace. A primary-key backing index cannot be moved, so an
   * override for one fails with a DBException.
   */
  void addIndexDataspaceOverride(String tableName, IndexColumns indexColumns, OraIndexDdlXMLNode oraIndex, DBIndexInfo dbIndexInfo) {
    if (oraIndex.getIndexTablespace() != null) {
      if (dbIndexInfo != null && dbIndexInfo.isPrimaryKey()) {
        throw new DBException(PLDisplayKeys.Java_Database_Configuration_DDL_PrimaryKeyBackingIndexDisallowed.localize(indexColumns.toString(), tableName));
      }
      addIndexDataspaceOverride(tableName, indexColumns, oraIndex.getIndexTablespace());
    }
  }

  void addIndexDataspaceOverride(String tableName, IndexColumns indexColumns, MssqlIndexDdlXMLNode indexDdl, DBIndexInfo dbIndexInfo) {
    if (indexDdl.getIndexFilegroup() != null) {
      if (dbIndexInfo != null && dbIndexInfo.isPrimaryKey()) {
        throw new DBException(PLDisplayKeys.Java_Database_Configuration_DDL_PrimaryKeyBackingIndexDisallowed.localize(indexColumns.toString(), tableName));
      }
      addIndexDataspaceOverride(tableName, indexColumns, indexDdl.getIndexFilegroup());
    }
  }

  /**
   * Creates the table's setting if needed, so an index override works without a table mapping. The
   * description names the table and key columns for getDataspaceConfigs.
   */
  void addIndexDataspaceOverride(String tableName, IndexColumns indexColumns, String tableIndexDataspace) {
    final TableDataspaceSetting tds = getTableDataspaceSetting(tableName);
    tds._indexDataspaces.put(indexColumns, tableIndexDataspace);
    _allConfiguredDataspaces.put(tableIndexDataspace, "Table " + tableName + " index key columns " + indexColumns.toString());
  }

  /**
   * A newly created setting has no table, index or LOB dataspace, so those lookups still fall
   * through to the defaults.
   */
  private TableDataspaceSetting getTableDataspaceSetting(String tableName) {
    TableDataspaceSetting tds = _tablesByName.get(tableName);
    if (tds == null) {
      tds = new TableDataspaceSetting(tableName, null, null, null);
      _tablesByName.put(tableName, tds);
    }
    return tds;
  }

  /**
   * An inner class so that its constructor can record each non-null dataspace in the enclosing
   * config's multimap.
   */
  private class TableDataspaceSetting {
    /**
     * Lookups build a fresh IndexColumns from the names and sort flags, so a hit relies on
     * IndexColumns equality rather than identity.
     */
    private HashMap<IndexColumns, String> _indexDataspaces = new HashMap<IndexColumns, String>();
    private String _tableTableDataspace, _tableIndexDataspace, _tableLobDataspace;
    private String _tableName;

    private TableDataspaceSetting(String tableName, String tableTableDataspace, String tableIndexDataspace, String tableLobDataspace) {
      this._tableName = tableName;
      this._tableTableDataspace = tableTableDataspace;
      this._tableIndexDataspace = tableIndexDataspace;
      this._tableLobDataspace = tableLobDataspace;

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
      return this._tableTableDataspace;
    }

    public String getTableLobDataspace() {
      return this._tableLobDataspace;
    }

    /**
     * Both arrays are needed to build the key. An exact key override wins; otherwise the
     * table-level index dataspace is returned, which may be null.
     */
    private String getIndexDataspaceSetting(final String[] keyColumnNames, final boolean[] columnSortAscending) {
      if (keyColumnNames != null && columnSortAscending != null) {
        final IndexColumns indexColumns = new IndexColumns(keyColumnNames, columnSortAscending);
        final String indexDataspace = this._indexDataspaces.get(indexColumns);
        if (indexDataspace != null) {
          // Key-level overrides are not expected on DB2; this is checked only when assertions are
          // enabled.
          assert !DBType.getCurrentType().isDB2();
          return indexDataspace;
        }
      }
      return this._tableIndexDataspace;
    }

    @Override
    public String toString() {
      return _tableName + ", table dataspace=" + _tableTableDataspace + ", index dataspace=" + _tableIndexDataspace + ", lob dataspace=" + _tableLobDataspace;
    }
  }
}
