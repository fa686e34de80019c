package com.elnovio.pl.system.database;

import com.google.common.base.Splitter;
import com.elnovio.GWConfigurationException;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.server.config.Tablegroup;

import java.util.List;
import java.util.TreeSet;
import java.util.regex.Pattern;

/**
 * Singleton class for managing the defined table groups on the current server.
 *
 */
public class TableGroups {

  private TreeSet<TableGroup> _tableGroups;
  /**
   * Created on the first getInstance call. Each init call replaces it.
   */
  private static TableGroups _instance;

  private TableGroups() {
    ;
  }

  public static TableGroups getInstance() {
    if (_instance == null) {
      init();
    }
    return _instance;
  }

  public TreeSet<TableGroup> getTableGroups() {
    return _tableGroups;
  }

  /**
   * Builds the groups again from the server configuration, with the checks init makes.
   */
  public void checkConsistency() {
    init();
  }

  private void setTableGroups(final TreeSet<TableGroup> tableGroups) {
    _tableGroups = tableGroups;
  }

  /**
   * Builds the groups from server configuration. Throws GWConfigurationException for a missing
   * table, a table repeated within a group, a group with no tables, or a repeated group name.
   */
  static void init() {
    _instance = new TableGroups();
    List<Tablegroup> tablegroupsCfg = ServerDependencies.getSystemConfiguration().getTablegroups();
    TreeSet<TableGroup> tableGroups = new TreeSet<TableGroup>();
    DBCatalogSupport dbCatalogSupport = DatabaseDependencies.getDatabase().getDBCatalogSupport();

    // Process each table group
    for (Tablegroup tablegroup : tablegroupsCfg) {
      // Split the "tables" property which is a comma- or space-separated list of tables
      Iterable<String> splitTables = Splitter.on(Pattern.compile("[\\s,]")).omitEmptyStrings().split(tablegroup.getTables());
      TreeSet<String> tablesSet = new TreeSet<String>();

      // Check each table and detect tables listed more than once within this group
      for (String table : splitTables) {
        // Validate that each is a valid table
        if (!dbCatalogSupport.tableExists(table)) {
          throw new GWConfigurationException("Table " + table + " in configured table group " +
              tablegroup.getName() + " does not exist.");
        }

        // Add table to the group but check for a failure
        boolean added = tablesSet.add(table);
        if (!added) {
          throw new GWConfigurationException("Table " + table + " is configured more than once in table group "
              + tablegroup.getName() + ".");
        }
      }

      // Must have tables defined
      if (tablesSet.size() == 0) {
        throw new GWConfigurationException("No tables are configured for table group " + tablegroup.getName());
      }

      // Create the table group instance and validate groups are not duplicated
      if (!tableGroups.add(new TableGroup(tablegroup.getName(), tablesSet))) {
        throw new GWConfigurationException("Table group " + tablegroup.getName() +
            " is defined more than once in the database config.");
      }
    }

    // Save the configured table groups
    _instance.setTableGroups(tableGroups);
  }
}
