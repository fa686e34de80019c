/*
 * Batch process that recreates indexes from the current database schema and then removes the
 * loader's record of dropped deferrable indexes. doWork builds the schema, runs the recreation,
 * sets the batch return value to "true" or "false" depending on whether any work was done, and
 * only then deletes the system parameter record.
 */
package com.elnovio.pl.system.database.datamodel.loader;

import com.google.common.base.Throwables;
import com.elnovio.pl.domain.upgrader.impl.SystemParameterImpl;
import com.elnovio.pl.system.batchprocessing.SinglePhaseBatchProcess;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DatabaseSchema;
import com.elnovio.pl.system.database.datamodel.upgrade.RecreateIndexesUtil;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.transaction.ActiveUserTransaction;

import gw.api.system.PLLoggerCategory;
import gw.pl.util.GWRunnable;

import typekey.BatchProcessType;

public class LoaderRecreateIndexesBatchProcess extends SinglePhaseBatchProcess {
  public LoaderRecreateIndexesBatchProcess() {
    super(BatchProcessType.TC_CREATEPERFONLYINDEXES);
  }

  @Override
  public void doWork() {
    try {
      final DatabaseSchema databaseSchema = DatabaseDependencies.getDatabase().getDBCatalogSupport().buildDatabaseSchema();
      RecreateIndexesUtil recreateIndexesUtil = new RecreateIndexesUtil(databaseSchema).invoke();
      boolean workDone = recreateIndexesUtil.isSomeWorkDone();
      // The return value is the string form of the flag, for example "false" when no index needed
      // recreating.
      setReturnValue(Boolean.toString(workDone));
      //The indexes have been recreated, so the dropped-indexes record is no longer needed.
      deleteLoaderDroppedDeferrableIndexesRecord();
    } catch (TransactionException e) {
      // A TransactionException from the schema or index work is rethrown unchecked, which also
      // skips the record deletion.
      throw new RuntimeException(e);
    }
  }

  @Override
  public String getDescription() {
    return getType().getDescription();
  }

  /**
   * Deletes the system parameter record named "LoaderDroppedDeferrableIndexes".
   */
  void deleteLoaderDroppedDeferrableIndexesRecord() {
    final String sql = SystemParameterImpl.getSQLForDeleteFromSystemParameter("LoaderDroppedDeferrableIndexes");

    // The update runs inside a lambda, so the affected-row count is passed out through a
    // one-element array.
    final int[] result = new int[]{0};
    GWRunnable operation = () -> result[0] = DatabaseDependencies.getDatabaseAccessor().update(sql);

    try {
      // The delete runs in its own ActiveUserTransaction through the transaction manager.
      ServerDependencies.getTransactionManager().execute(
          new ActiveUserTransaction() {
            public void run() throws Exception {
              operation.run();
            }
          }
      );
      // Exactly one deleted row counts as success; zero rows or more than one both log the
      // warning.
      if (result[0] == 1) {
        PLLoggerCategory.SERVER_DATABASE.info("Removed LoaderDroppedDeferrableIndexes system record.");
      } else {
        PLLoggerCategory.SERVER_DATABASE.warn("LoaderDroppedDeferrableIndexes WAS NOT REMOVED.");
      }
    } catch (Exception e) {
      // Unchecked exceptions propagate unchanged; checked ones are wrapped in a RuntimeException.
      Throwables.throwIfUnchecked(e);
      throw new RuntimeException(e);
    }
  }
}
