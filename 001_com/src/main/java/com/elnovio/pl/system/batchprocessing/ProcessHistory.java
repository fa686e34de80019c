/*
 * Declares the process history entity interface, which also serves as a profiler data source, and
 * exposes shared Finder and CudAction instances plus a ProcessID accessor.
 */
package com.elnovio.pl.system.batchprocessing;

import com.elnovio.pl.system.batchprocessing.gen.ProcessHistoryStubI;

import gw.api.profiler.ProfilerDataSource;
import gw.api.tools.ProcessID;
import gw.lang.PublishInGosu;

/**
 * Interface for querying a process history item.
 */
@PublishInGosu
public interface ProcessHistory
      extends ProcessHistoryStubI, ProfilerDataSource
{
  public ProcessHistoryFinder Finder = new ProcessHistoryFinder();

  public ProcessHistoryCudAction CudAction = new ProcessHistoryCudAction();

  public ProcessID getProcessID();
}
