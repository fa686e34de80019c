/*
 * Entity interface for a work queue worker run, usable as a profiler data source, with shared
 * CudAction and Finder singletons for creating and querying workers.
 */
package com.elnovio.pl.domain.workqueue;

import com.elnovio.pl.domain.workqueue.gen.InstrumentedWorkerStubI;

import gw.api.profiler.ProfilerDataSource;
import gw.lang.PublishInGosu;

@PublishInGosu
public interface InstrumentedWorker
  extends InstrumentedWorkerStubI, ProfilerDataSource
{
  public static final InstrumentedWorkerCudAction CudAction = new InstrumentedWorkerCudAction();

  public static final InstrumentedWorkerFinder Finder = new InstrumentedWorkerFinder();

  boolean isActive();
}
