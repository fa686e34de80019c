/*
 * Decides at server start whether the deferred upgrade tasks must run, and if so starts the
 * deferred-upgrade batch process with a lock, a condition and a one-slot result array for that
 * process to fill and signal. Completion is read from the most recently started UpgradeInstance
 * record, so start, the test-only wait and the batch process all agree through that one database
 * flag. Under tests the caller blocks until the flag is set and keeps whether the run changed
 * anything, which didStartupDoWork then reports.
 */
package com.elnovio.pl.system.database.datamodel.upgrade;

import com.elnovio.pl.system.batchprocessing.BatchProcessProfiler;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.exception.AlreadyRunningException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.profiler.ProfilerConfiguration;
import com.elnovio.pl.system.server.InitTab;

import gw.api.database.Queries;
import gw.api.database.Query;
import typekey.BatchProcessType;
import gw.pl.persistence.core.Bundle;
import entity.ProfilerConfig;
import entity.UpgradeInstance;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class DeferredUpgrader
    implements Startable
{
  /**
   * Registers an instance with DatabaseDependencies; the constructor is private, so code outside
   * the class gets one only through this call.
   */
  public static void init()
  {
    DatabaseDependencies.setDeferredUpgrader(new DeferredUpgrader());
  }

  private DeferredUpgrader()
  {
  }

  public void start()
      throws Exception
  {
    // Reset so that a value from an earlier start is not reported when this start runs no deferred
    // work.
    _startupDidWork = false;
    // Nothing is deferred unless the upgrade configuration defers nonessential index creation, so
    // otherwise start does nothing more.
    if (DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().getUpgradeXMLNode().isDeferCreateNonessentialIndexes())
    {
      boolean haveDeferredTasksCompleted = haveDeferredTasksCompleted();
      // After an upgrade of an existing database the deferred upgrade runs here; otherwise
      // outstanding deferred tasks are only run by the batch server
      if (DatabaseDependencies.getDatabase().wasUpgraded() && !DatabaseDependencies.getDatabase().isStartedFromEmptyDB() && !haveDeferredTasksCompleted)
      {
        startDeferredUpgrade();
      }
      else if (!haveDeferredTasksCompleted)
      {
        if (PLDependencies.getEnvironment().isBatchServer())
        {
          startDeferredUpgrade();
        }
        else
        {
          PLLoggerCategory.SERVER_DATABASE_UPGRADE.warn("Deferred upgrade has not completed. Please wait for it to complete before starting other non-batch server nodes");
        }
      }
    }
  }

  private void startDeferredUpgrade()
    throws AlreadyRunningException, InterruptedException
  {
    // Profiling is switched on before the batch process starts, so that process's run is profiled.
    enableProfiler();
    assert PLDependencies.getEnvironment().isBatchServer();
    
    final ReentrantLock lock = new ReentrantLock();
    final Condition condition = lock.newCondition();
    final boolean[] workDone = {false}; // array so the batch process can set the result
    // The batch process reads these three arguments by position: lock, condition, then result
    // array.
    PLDependencies.getBatchProcessManager().startBatchProcess(BatchProcessType.TC_DEFERREDUPGRADETASKS.get(), new Object[] {lock, condition, workDone});
    maybeWaitForCompletion(lock, condition, workDone);
  }

  private void enableProfiler()
  {
    // Looks up the profiler setting for this batch process's entry point, getting an all-off
    // setting if none exists yet.
    ProfilerConfig profilerConfig = ProfilerConfiguration.getProfilerConfigOrCreateAllOffProfilerConfig(typekey.ProfilerConfig.TC_BPPROFILERCONFIG.get(), BatchProcessProfiler.getEntryPointName(BatchProcessType.TC_DEFERREDUPGRADETASKS.get()));
    if (!profilerConfig.isProfilerEnabled())
    {
      // The change is made on the instance returned by add, and the commit persists the enabled
      // flag.
      Bundle bundle = new EntityBundleImpl();
      profilerConfig = bundle.add(profilerConfig);
      profilerConfig.setProfilerEnabled(true);
      bundle.commit();
    }
  }

  /**
   * When running tests, blocks until the deferred tasks have completed.
   */
  private void maybeWaitForCompletion(ReentrantLock lock, Condition condition, boolean[] workDone)
    throws InterruptedException
  {
    // Outside tests the batch process carries on without the caller waiting for it.
    if (InitTab.isRunningTests())
    {
      try{                           
        lock.lock();
        // The flag is checked while the lock is held, and the batch process signals only while
        // holding it, so a signal cannot slip in between the check and the await; rechecking after
        // each wakeup stops a spurious wakeup from ending the wait.
        while(!haveDeferredTasksCompleted())      
            condition.await();
        
        // Read under the lock, after the batch process has stored its result and signalled.
        _startupDidWork = workDone[0];        
      }
      finally{
        lock.unlock();
      }
    }
  }

  public void stop()
      throws Exception
  {
  }

  private boolean _startupDidWork;
  
  public boolean didStartupDoWork()
  {
    // Only meaningful under tests, because _startupDidWork is set only by the test-time wait.
    assert InitTab.isRunningTests();
    return _startupDidWork;
  }

  UpgradeInstance getLatestUpgradeInstance()
  {
    Query<UpgradeInstance> query = Queries.createQuery(UpgradeInstance.TYPE.get());
    // Sorted by newest start time first, so the first row is the latest upgrade.
    return query.select().orderByDescending(UpgradeInstance.STARTTIME_PROP.get()).getFirstResult();
  }

  public boolean haveDeferredTasksCompleted()
  {
    UpgradeInstance latestUpgrade = getLatestUpgradeInstance();
    return latestUpgrade.isDefdTasksCompleted();
  }

}
