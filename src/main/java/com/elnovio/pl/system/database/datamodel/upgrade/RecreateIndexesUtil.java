/*
 * Walks each root table reported by the table metadata factory and runs its index upgrade
 * statements against the given DatabaseSchema, with one transaction per table. Progress is logged
 * every 100 tables and once at the end. The getters report the total, the count processed, and
 * whether any table did work; they only hold values after invoke has run.
 */
package com.elnovio.pl.system.database.datamodel.upgrade;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DatabaseSchema;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;

import gw.api.system.PLLoggerCategory;

import java.util.Collection;

public class RecreateIndexesUtil {
  private final DatabaseSchema _databaseSchema;
  private boolean _someWorkDone;
  private int _totalNumTasks;
  private int _count;

  public RecreateIndexesUtil(DatabaseSchema databaseSchema) {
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

    PLLoggerCategory.SERVER_DATABASE_UPGRADE.info("DeferredUpgradeTasks: about to process {} tables", _totalNumTasks);
    _count = 0;
    for (TableMetadata rootTableMetadata : rootTables) {
      final String tableName = rootTableMetadata.getTableName();
      final IndexUpgradeSupport indexUpgradeSupport = DatabaseDependencies.getDatabase().getDataModel()
          .getDBTable(rootTableMetadata.getType()).getUpgradeSupport().getIndexUpgradeSupport();
      // _someWorkDone is set from inside the lambda, which a local variable could not be, because
      // captured locals must be effectively final.
      ServerDependencies.getTransactionManager().execute(new SystemServiceTransaction(() -> {
        boolean workDone = indexUpgradeSupport.executeOrAddUpgradeIndexStatements(_databaseSchema.getTable(tableName), null, false, true);
        if (workDone) {
          PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug("DeferredUpgradeTasks: processed table: {}", tableName);
          _someWorkDone = true;
        }
      }));
      // Every table is counted whether or not it needed work. For example, with 250 tables, info
      // lines appear at 100 and 200, then the final line shows 250 of 250.
      _count++;
      if (_count % 100 == 0) {
        PLLoggerCategory.SERVER_DATABASE_UPGRADE.info("DeferredUpgradeTasks: processed {} of {} tables", _count, _totalNumTasks);
      }
    }
    PLLoggerCategory.SERVER_DATABASE_UPGRADE.info("DeferredUpgradeTasks: processed {} of {} tables", _count, _totalNumTasks);
    return this;
  }
}
