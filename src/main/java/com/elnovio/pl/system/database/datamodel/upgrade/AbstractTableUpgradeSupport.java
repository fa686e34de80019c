/*
 * Serves as the base for per-table upgrade support: it owns one IndexUpgradeSupport built for its
 * table and sends all index upgrade work to it. Index statements either run against a schema read
 * fresh from the live catalog or passed in by the caller, or go through the schema already held by
 * the UpgraderContext. In that second path, a primary key index rename is also checked. Catalog
 * and DDL helpers are looked up from the current database on each call.
 */
package com.elnovio.pl.system.database.datamodel.upgrade;

import com.elnovio.pl.system.database.DBCatalogSupport;
import com.elnovio.pl.system.database.DBDdlSupport;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.schema.UpgraderContext;

public abstract class AbstractTableUpgradeSupport implements IUpgradeSupport {
  private final AbstractTable _table;
  private final IndexUpgradeSupport _indexUpgradeSupport;

  protected AbstractTableUpgradeSupport(AbstractTable table) {
    this._table = table;
    this._indexUpgradeSupport = new IndexUpgradeSupport(table);
  }

  public final IndexUpgradeSupport getIndexUpgradeSupport() {
    return _indexUpgradeSupport;
  }

  public final void executeUpgradeIndexStatements(UpgraderContext upgraderContext) {
    // Reads the table's current schema from the database catalog by name, so each call to this
    // overload costs a catalog lookup.
    TableSchema tableSchema = getDBCatalogSupport().buildTableSchema(getTableName());
    executeUpgradeIndexStatements(upgraderContext, tableSchema);
  }

  public final void executeUpgradeIndexStatements(UpgraderContext upgraderContext, TableSchema tableSchema) {
    getIndexUpgradeSupport().executeOrAddUpgradeIndexStatements(tableSchema, upgraderContext, false, false);
  }

  public final void addUpgradeIndexesSteps(UpgraderContext upgraderContext) {
    // We need a DatabaseSchema to find out if the indexes have changed.
    // To do all upgraders at once, we extract it from the UpgraderContext
    TableSchema tableSchema = upgraderContext.getDatabaseSchema().getTable(_table.getLowerCaseName());
    getIndexUpgradeSupport().executeOrAddUpgradeIndexStatements(tableSchema, upgraderContext, true, false);
    // Runs after the index statements and uses the same table schema.
    getIndexUpgradeSupport().renamePrimaryKeyIndexIfNecessary(tableSchema, upgraderContext);
  }


  protected String getTableName() {
    return _table.getName();
  }

  protected AbstractTable getTable() {
    return _table;
  }

  protected static DBCatalogSupport getDBCatalogSupport() {
    return DatabaseDependencies.getDatabase().getDBCatalogSupport();
  }

  protected static DBDdlSupport getDBDdlSupport() {
    return DatabaseDependencies.getDatabase().getDBDdlSupport();
  }
}
