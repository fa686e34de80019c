/*
 * Entity interface for one task done by an instrumented worker, usable as a profiler data source,
 * with a shared Finder and a completion method.
 */
package com.elnovio.pl.domain.workqueue;

import com.elnovio.pl.domain.workqueue.gen.InstrumentedWorkerTaskStubI;

import gw.api.profiler.ProfilerDataSource;
import gw.lang.PublishInGosu;

import java.util.Date;

@PublishInGosu
public interface InstrumentedWorkerTask
  extends InstrumentedWorkerTaskStubI, ProfilerDataSource
{

  public static final InstrumentedWorkerTaskFinder Finder = new InstrumentedWorkerTaskFinder();

  public void complete(final Date completionTime);
}
