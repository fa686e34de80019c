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
    _table = table;
    // Each table gets its own index upgrade support, built once and shared by both index entry
    // points.
    _indexUpgradeSupport = new IndexUpgradeSupport(table);
  }

  public final IndexUpgradeSupport getIndexUpgradeSupport() {
    return _indexUpgradeSupport;
  }

  /**
   * Reads the table schema from the database and executes the index upgrade statements directly.
   */
  public final void executeUpgradeIndexStatements(UpgraderContext upgraderContext) {
    // Reads the schema directly from the database, not from the context snapshot, so it reflects
    // DDL already run in this upgrade.
    TableSchema tableSchema = getDBCatalogSupport().buildTableSchema(getTableName());
    getIndexUpgradeSupport().executeOrAddUpgradeIndexStatements(tableSchema, upgraderContext, false, false);
  }

  /*
  Generate a high level alter database step, just a convenience,
  the ordering of the actual atomic steps (alter index, drop) is done later.
  */
  public final void addUpgradeIndexesSteps(UpgraderContext upgraderContext) {
    // Uses the context's schema snapshot, which is keyed by lower-case name. A table that is
    // absent there yields a null schema.
    TableSchema tableSchema = upgraderContext.getDatabaseSchema().getTable(_table.getLowerCaseName());
    getIndexUpgradeSupport().executeOrAddUpgradeIndexStatements(tableSchema, upgraderContext, true, false);
  }

  //------------ Accessors  * ----------------//

  protected String getTableName() {
    return _table.getName();
  }

  protected AbstractTable getTable() {
    return _table;
  }

  //------------ DB Host and Object locators * ----------------//

  protected static DBCatalogSupport getDBCatalogSupport() {
    return DatabaseDependencies.getDatabase().getDBCatalogSupport();
  }

  protected static DBDdlSupport getDBDdlSupport() {
    return DatabaseDependencies.getDatabase().getDBDdlSupport();
  }

}
