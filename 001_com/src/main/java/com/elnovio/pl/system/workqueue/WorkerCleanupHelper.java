package com.elnovio.pl.system.workqueue;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.pl.domain.workqueue.InstrumentedWorker;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.DatabaseDependencies;

import java.util.Date;

/**
 * Cleans up local worker records left behind when a worker did not shut down
 * gracefully, e.g., {@link InstrumentedWorker} entries that have no end time.
 * 
 * @gw.wm
 * @gw.exclude
 */
public class WorkerCleanupHelper {

  /**
   * Cleans up {@link InstrumentedWorker} information.  For all running
   * {@link InstrumentedWorker} entries associated with the given host, sets
   * the end time to the current database time.
   */
  public void cleanUpWorkerInfo(String localHostname){
    // Every cleaned-up worker gets the same end time, taken from the database clock rather than
    // this server's.
    Date dbNow = DatabaseDependencies.getDatabase().getCurrentTimeFromDatabase();
    EntityBundle bundle = new EntityBundleImpl();
    InstrumentedWorker[] instrumentedWorkers = InstrumentedWorker.Finder.findRunningWorkersForHost(localHostname);

    for (int i = 0; i < instrumentedWorkers.length; i++) {
      // Only the copy returned by add belongs to the bundle, so that copy is the one modified.
      InstrumentedWorker instrumentedWorker = bundle.add(instrumentedWorkers[i]);
      instrumentedWorker.setEndTime(dbNow);
    }
    // A single commit covers all workers. With none running, the bundle is committed empty.
    bundle.commit();
  }
}
