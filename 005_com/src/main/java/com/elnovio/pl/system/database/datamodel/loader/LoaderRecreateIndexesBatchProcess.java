/*
 * Runs as a single-phase batch process that rebuilds indexes from a freshly built database schema.
 * It records whether any index work was done, then deletes the LoaderDroppedDeferrableIndexes
 * system parameter row in its own transaction. A TransactionException from the rebuild is rethrown
 * unchecked.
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

public class LoaderRecreateIndexesBatchProcess extends SinglePhaseBatchProcess
{


  public LoaderRecreateIndexesBatchProcess()
  {
    // Registers under TC_CREATEPERFONLYINDEXES, the same process type that
    // LoaderStartBatchRecreateIndexes starts.
    super(BatchProcessType.TC_CREATEPERFONLYINDEXES);
  }

  @Override
  public void doWork()
  {
    try
    {
      DatabaseSchema databaseSchema = DatabaseDependencies.getDatabase().getDBCatalogSupport().buildDatabaseSchema();
      RecreateIndexesUtil recreateIndexesUtil = new RecreateIndexesUtil(databaseSchema).invoke();
      boolean didThere = recreateIndexesUtil.isSomeWorkDone();

      // The return value is the string "true" or "false", copied from isSomeWorkDone.
      setReturnValue(Boolean.toString(didThere));

      // Remove the LoaderDroppedDeferrableIndexes system parameter record
      deleteLoaderDroppedDeferrableIndexesRecord();
    }
    catch (TransactionException e)
    {
      throw new RuntimeException(e);
    }
  }

  @Override
  public String getDescription()
  {
    return getType().getDescription();
  }

  void deleteLoaderDroppedDeferrableIndexesRecord()
  {
    String sql = SystemParameterImpl.getSQLForDeleteFromSystemParameter("LoaderDroppedDeferrableIndexes");
    // A one-element array lets the lambda write the row count, since a lambda can only capture
    // effectively final locals.
    int[] result = new int[] {0};
    GWRunnable operation = () -> result[0] = DatabaseDependencies.getDatabaseAccessor().update(sql);
    try
    {
      // The count is read only after execute returns, when the transaction has run the update.
      ServerDependencies.getTransactionManager().execute(new ActiveUserTransaction()
      {
        @Override
        public void run() throws Exception
        {
          operation.run();
        }
      });
      // Exactly one deleted row counts as success. Zero rows, such as when the row is already
      // gone, only logs a warning and does not fail the process.
      if (result[0] == 1)
      {
        PLLoggerCategory.SERVER_DATABASE.info("Removed LoaderDroppedDeferrableIndexes system record.");
      }
      else
      {
        PLLoggerCategory.SERVER_DATABASE.warn("LoaderDroppedDeferrableIndexes WAS NOT REMOVED.");
      }
    }
    catch (Exception e)
    {
      // Throwables.propagate rethrows runtime exceptions and errors as they are and wraps checked
      // exceptions in RuntimeException.
      Throwables.propagate(e);
    }
  }
}
