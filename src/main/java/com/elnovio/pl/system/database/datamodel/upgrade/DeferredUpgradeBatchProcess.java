/*
 * Runs the deferred upgrade work as a single-phase batch process: for each root table it applies
 * the index upgrade statements in a separate transaction and records progress on the latest
 * UpgradeInstance. It then marks that instance completed and, if any table changed, runs the
 * schema verifier. When it was started with a lock, a condition and a result array, it stores
 * whether work was done and wakes the waiters in a finally block. Progress counters and the
 * completed flag go to the same UpgradeInstance that DeferredUpgrader reads, and each update is
 * committed in its own bundle.
 */
package com.elnovio.pl.system.database.datamodel.upgrade;

import com.elnovio.pl.system.batchprocessing.SinglePhaseBatchProcess;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DatabaseSchema;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import gw.api.locale.DisplayKey;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;

import gw.api.system.PLLoggerCategory;
import typekey.BatchProcessType;
import gw.pl.persistence.core.Bundle;
import entity.UpgradeInstance;
import gw.pl.util.GWRunnable;

import java.util.Collection;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class DeferredUpgradeBatchProcess
    extends SinglePhaseBatchProcess
{

  /**
   * Constructor for DeferredUpgradeBatchProcess.
   * @param args This may be null or empty, or this should be an Object[] of
   * length 3. In the latter case:
   * <ul>
   * <li>args[0] - ReentrantLock Lock used to synchronize on work done in this batch process</li>
   * <li>args[1] - Condition Condition used to wake threads awaiting completion of this batch process</li>
   * <li>args[2] - boolean[1] Array in which to store indication of whether work was done in this batch process</li> 
   * </ul> 
   *
   */
  public DeferredUpgradeBatchProcess(Object[] args)
  {
    super(BatchProcessType.TC_DEFERREDUPGRADETASKS.get());
    // Kept as given; null or empty means no caller is waiting on this run.
    _args = args;
  }
  
  private final Object[] _args;

  public String getDescription()
  {
    return BatchProcessType.TC_DEFERREDUPGRADETASKS.get().getDescription();
  }

  protected void doWork()
  {
    // Stays false if createDeferredIndexes throws, so in that case a waiter is told that no work
    // was done.
    boolean workDone = false;
    try
    {
      // Index names need no sync first: data model names are stable, and each table's pass below
      // renames on-disk indexes to them.
      workDone = createDeferredIndexes();
      // Marked complete only after every table's pass has returned; the waiting loop in
      // DeferredUpgrader ends only once this flag is committed.
      setCompleted();
      // Verification is skipped when no table changed.
      if (workDone)
        verifyDatabaseSchema();
    }
    catch (TransactionException e)
    {
      // Wrapped as unchecked because doWork declares no checked exceptions.
      throw new RuntimeException(e);
    }
    finally
    {
      // The waiter is signalled even when a step above throws.
      if(_args != null && _args.length > 0) {
        ReentrantLock lock = (ReentrantLock) _args[0];
        Condition condition = (Condition) _args[1];
        boolean[] workDoneArg = (boolean[]) _args[2];
        // Stored before signalling, so a waiter woken by signalAll reads the final value.
        workDoneArg[0] = workDone;
        try{
          lock.lock();
          condition.signalAll();
        }
        finally{
          lock.unlock();
        }
      }        
    }
  }

  private boolean createDeferredIndexes()
  throws TransactionException
  {
    boolean someWorkDone = false;
    // A single catalog snapshot, taken before any table is changed, serves every table's pass.
    final DatabaseSchema databaseSchema = DatabaseDependencies.getDatabase().getDBCatalogSupport().buildDatabaseSchema();
    final Collection<TableMetadata> collection = DatabaseDependencies.getTableMetadataFactory().getRootTables();
    final int totalNumTasks = collection.size();
    // Resets the stored completed count to zero and records the total on the latest
    // UpgradeInstance.
    setTotalNumTasks(totalNumTasks);
    int count = 0;
    
    // An array because the anonymous runnable can capture only final variables but must hand its
    // result back.
    final boolean[] workDone = new boolean[1];
    for (final TableMetadata tableMetadata : collection)
    {
      workDone[0] = false;
      final String tableName = tableMetadata.getTableName();
      final IndexUpgradeSupport indexUpgradeSupport = DatabaseDependencies.getDatabase().getDataModel().getDBTable(tableMetadata.getType()).getUpgradeSupport().getIndexUpgradeSupport();
      // Each table's statements run in a separate transaction; an exception from one ends the loop
      // and propagates out of doWork.
      ServerDependencies.getTransactionManager().execute(new SystemServiceTransaction(new GWRunnable(){public void run()
        throws Exception
      {
        workDone[0] = indexUpgradeSupport.executeOrAddUpgradeIndexStatements(databaseSchema.getTable(tableName), null, false, true);
      }}));
      
      count++;
      if (workDone[0])
      {
        // Progress is saved only when a table changed, so unchanged tables are counted but not
        // stored until the next change or the end of the loop.
        setNumTasksCompleted(count);
        PLLoggerCategory.SERVER_DATABASE_UPGRADE.info(DisplayKey.get("Java.Database.Upgrade.Deferred.Status", tableName));
        someWorkDone = true;
      }
      // Example: with 250 tables, interim lines log 100 of 250 and 200 of 250, and the line after
      // the loop logs 250 of 250.
      if (count % 100 == 0)
      {
        PLLoggerCategory.SERVER_DATABASE_UPGRADE.info(DisplayKey.get("Java.Database.Upgrade.Deferred.InterimUpdate", count, totalNumTasks));
      }
    }
    PLLoggerCategory.SERVER_DATABASE_UPGRADE.info(DisplayKey.get("Java.Database.Upgrade.Deferred.InterimUpdate", count, totalNumTasks));
    // Brings the stored count up to the total, which the assertion in setCompleted expects.
    setNumTasksCompleted(count);
    return someWorkDone;
  }

  private void setTotalNumTasks(int totalNumTasks)
  {
    // Each progress helper reloads the latest UpgradeInstance and commits its change in a fresh
    // bundle, so every update is persisted straight away.
    UpgradeInstance latestUpgradeInstance = DatabaseDependencies.getDeferredUpgrader().getLatestUpgradeInstance();
    Bundle bundle = new EntityBundleImpl();
    latestUpgradeInstance = bundle.add(latestUpgradeInstance);
    latestUpgradeInstance.setNumDefdTasksCompleted(0);
    latestUpgradeInstance.setTotalNumDefdTasks(totalNumTasks);
    bundle.commit();
  }

  private void setCompleted()
  {
    UpgradeInstance latestUpgradeInstance = DatabaseDependencies.getDeferredUpgrader().getLatestUpgradeInstance();
    Bundle bundle = new EntityBundleImpl();
    latestUpgradeInstance = bundle.add(latestUpgradeInstance);
    assert latestUpgradeInstance.getTotalNumDefdTasks().equals(latestUpgradeInstance.getNumDefdTasksCompleted());
    latestUpgradeInstance.setDefdTasksCompleted(true);
    bundle.commit();
  }

  private void setNumTasksCompleted(int numTasksCompleted)
  {
    UpgradeInstance latestUpgradeInstance = DatabaseDependencies.getDeferredUpgrader().getLatestUpgradeInstance();
    Bundle bundle = new EntityBundleImpl();
    latestUpgradeInstance = bundle.add(latestUpgradeInstance);
    latestUpgradeInstance.setNumDefdTasksCompleted(numTasksCompleted);
    bundle.commit();
  }

  private void verifyDatabaseSchema()
  {
    // Builds a fresh schema from the catalog instead of reusing the snapshot taken before the
    // index pass, so the verifier sees the indexes just created.
    Upgrader.runSchemaVerifier(DatabaseDependencies.getDatabase().getDBCatalogSupport().buildDatabaseSchema());
  }
  
}
