/*
 * Walks every root table known to the table metadata factory and runs that table's index upgrade
 * statements against the given database schema, each table in its own system service transaction.
 * invoke resets and then fills the progress fields, so callers run invoke first and afterwards
 * read isSomeWorkDone, getTotalNumTasks and getCount from the instance it returns. Progress is
 * logged at info level after every hundredth table and once more at the end.
 */
package com.elnovio.pl.system.database.datamodel.upgrade;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DatabaseSchema;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;

import gw.api.locale.DisplayKey;
import gw.api.system.PLLoggerCategory;

import java.util.Collection;

public class RecreateIndexesUtil {
  private final DatabaseSchema _databaseSchema;
  /**
   * Set to true during invoke as soon as any table reports that index statements were executed or
   * added; otherwise false.
   */
  private boolean _someWorkDone;
  private int _totalNumTasks;
  private int _count;

  public RecreateIndexesUtil(final DatabaseSchema databaseSchema) {
    _databaseSchema = databaseSchema;
  }

  public boolean isSomeWorkDone() {
    return _someWorkDone;
  }

  public int getTotalNumTasks() {
    return _totalNumTasks;
  }

  public int getCount() {
    return _count;
  }

  public RecreateIndexesUtil invoke() throws TransactionException {
    _someWorkDone = false;

    Collection<TableMetadata> rootTables = DatabaseDependencies.getTableMetadataFactory().getRootTables();
    _totalNumTasks = rootTables.size();
    _count = 0;
    // A single-element array lets the lambda below, which cannot assign a local variable, pass the
    // per-table result back out of the transaction.
    boolean[] workDone = new boolean[1];
    for (TableMetadata rootTableMetadata : rootTables) {
      workDone[0] = false;
      String tableName = rootTableMetadata.getTableName();
      final IndexUpgradeSupport indexUpgradeSupport = DatabaseDependencies.getDatabase().getDataModel().getDBTable(rootTableMetadata.getType())
          .getUpgradeSupport().getIndexUpgradeSupport();
      ServerDependencies.getTransactionManager().execute(new SystemServiceTransaction(() ->
          workDone[0] = indexUpgradeSupport.executeOrAddUpgradeIndexStatements(_databaseSchema.getTable(tableName), null, false, true)
      ));

      _count++; // important that this update comes *before* we test the remainder
      if (workDone[0]) { // don't spam if we have nothing to do
        PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug(DisplayKey.get("Java.Database.Upgrade.Deferred.Status", tableName));
        _someWorkDone = true;
      }
      // Because _count is already incremented, the 100th table gives 100 % 100 == 0 and logs "100
      // of N". Testing before the increment would log at the first table and then at the 101st.
      if (_count % 100 == 0) {
        PLLoggerCategory.SERVER_DATABASE_UPGRADE.info(DisplayKey.get("Java.Database.Upgrade.Deferred.InterimUpdate", _count, _totalNumTasks));
      }
    }
    // Logged unconditionally so the final total always appears, even when the count is not a
    // multiple of 100. For example, 250 tables log at 100, 200 and 250.
    PLLoggerCategory.SERVER_DATABASE_UPGRADE.info(DisplayKey.get("Java.Database.Upgrade.Deferred.InterimUpdate", _count, _totalNumTasks));
    return this;
  }
}
