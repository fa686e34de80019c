package com.elnovio.pl.system.workqueue;

import com.elnovio.pl.system.workqueue.gen.WQProfilerConfigStubI;

import gw.lang.PublishInGosu;

/**
 * This interface provides access to the configuration used by the WorkQueueProfiler.
 */
@PublishInGosu
public interface WQProfilerConfig extends WQProfilerConfigStubI {
}
