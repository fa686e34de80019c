/*
 * Creates new worker entities inside a caller-supplied bundle, filled in with this server's
 * identity and the queue and instance they serve.
 */
package com.elnovio.pl.domain.workqueue;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.typelist.tl.BatchProcessType;

import java.util.Date;

public class InstrumentedWorkerCudAction
{

  public InstrumentedWorker CreateNewWorker(final EntityBundle bundle, final BatchProcessType queueType, final int instanceNumber)
  {
    final InstrumentedWorker instrumentation = InstrumentedWorker.TYPE.newInstance(bundle);
    instrumentation.setAppServerName(InitTab.getInstance().getEnvironment().getServerId());
    instrumentation.setWorkQueueID(queueType);
    instrumentation.setInstanceNumber(new Integer(instanceNumber));

    // The start time comes from the database's clock rather than the JVM's clock. The method
    // leaves the new entity in the bundle and never commits it.
    final Date dbNow = DatabaseDependencies.getDatabase().getCurrentTimeFromDatabase();

    instrumentation.setStartTime(dbNow);
    return instrumentation;
  }
}
