/*
 * On SQL Server only, this trigger finds every column whose type is datetime in tables that carry
 * the main table prefix. It skips tables with the typelist, shadow, shadow typelist, shadow
 * extension or staging prefixes. It groups the matching column names by table and then makes one
 * alter call per table, so those columns match the data model. On any other database type, execute
 * does nothing.
 */
package com.elnovio.pl.system.database.upgrade.trigger;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.directaccess.DictionaryQueryBuilder;
import com.elnovio.pl.system.database.directaccess.DictionaryQueryRow;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.database.upgrade.BeforeUpgradeTableInternalImplDoNotUse;

import gw.api.database.upgrade.before.BeforeUpgradeVersionTrigger;
import gw.api.database.upgrade.before.IBeforeUpgradeColumn;
import gw.api.database.upgrade.before.IBeforeUpgradeTable;

import java.util.Collection;
import java.util.List;

/**
 * This is an internal trigger that will alter all datetime columns to datetime2 columns for sqlserver.
 */
public class AlterDatetimeColumnsToDatetime2VersionTrigger extends BeforeUpgradeVersionTrigger {

  public AlterDatetimeColumnsToDatetime2VersionTrigger() {
    super(5);
  }

  @Override
  public String getDescription() {
    return "On SQL Server ONLY, alters all datetime columns to datetime2";
  }

  @Override
  public boolean hasVersionCheck() {
    return false;
  }

  @Override
  public void execute() {
    if (DBType.getCurrentType().isSQLServer()) {
      // An ArrayListMultimap keeps each table's columns in the order they were read, so each table
      // receives one batched alter call instead of one call per column.
      Multimap<String, String> columnsByTables = ArrayListMultimap.create();

      // INFORMATION_SCHEMA.COLUMNS holds one row per column. The LIKE clauses reject the five
      // special prefixes and then require the main table prefix.
      List<DictionaryQueryRow> rows = DatabaseDependencies.getDatabaseAccessor().readDictionary(
              new DictionaryQueryBuilder()
                      .append(
                              "SELECT TABLE_NAME, COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE DATA_TYPE = 'datetime' AND " +
                              "TABLE_NAME NOT LIKE '" + SchemaConstants.getConstants().getTypeListTablePrefix() + "%' AND " +
                              "TABLE_NAME NOT LIKE '" + SchemaConstants.getConstants().getShadowTablePrefix() + "%' AND " +
                              "TABLE_NAME NOT LIKE '" + SchemaConstants.getConstants().getShadowTypeListTablePrefix() + "%' AND " +
                              "TABLE_NAME NOT LIKE '" + SchemaConstants.getConstants().getShadowExtensionTablePrefix() + "%' AND " +
                              "TABLE_NAME NOT LIKE '" + SchemaConstants.getConstants().getStagingTablePrefix() + "%' AND " +
                              "TABLE_NAME LIKE '" + SchemaConstants.getConstants().getTablePrefix() + "%'"
                      )
      );

      // For example, rows (A, c1), (A, c2) and (B, c3) give A → [c1, c2] and B → [c3], which leads
      // to two alter calls below.
      for (DictionaryQueryRow row : rows) {
        String tableName = row.getColumnValue(String.class, "TABLE_NAME");
        String columnName = row.getColumnValue(String.class, "COLUMN_NAME");
        columnsByTables.put(tableName, columnName);
      }

      // keySet yields each table once, however many of its columns matched.
      for (String tableName : columnsByTables.keySet()) {
        Collection<String> columnNames = columnsByTables.get(tableName);
        IBeforeUpgradeTable table = getTable(tableName);

        // The cast requires getTable to return this internal implementation, because only it
        // offers the multi-column alter. Any other type would throw a ClassCastException.
        BeforeUpgradeTableInternalImplDoNotUse tableInternal = (BeforeUpgradeTableInternalImplDoNotUse)table;

        // Each column name is resolved against the same table handle, and the names are passed
        // together as an array.
        tableInternal.alterMultipleColumnsToMatchDatamodel(
                true,
                columnNames.stream()
                        .map(table::getColumn)
                        .toArray(IBeforeUpgradeColumn[]::new)
        );
      }
    }
  }
}
