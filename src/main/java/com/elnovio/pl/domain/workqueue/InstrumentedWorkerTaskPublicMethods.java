/*
 * Declares the domain-visible methods of an instrumented worker task, published to Gosu, which
 * link it to its executor and expose custom instrumentation. The custom instrumentation is read or
 * created from a map of field names to field types. It also takes on the contracts of
 * DoesNotValidateOnCommit and ProfilerDataSourceInternal.
 */
package com.elnovio.pl.domain.workqueue;

import com.elnovio.commons.profiler.ProfilerDataSourceInternal;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.system.entity.DoesNotValidateOnCommit;

import entity.InstrumentedWorkExecutor;

import gw.lang.PublishInGosu;
import gw.processes.WorkQueueInstrumentation;
import gw.processes.WorkQueueInstrumentationFieldType;

import java.util.Map;

@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface InstrumentedWorkerTaskPublicMethods extends DoesNotValidateOnCommit, ProfilerDataSourceInternal
{
  public InstrumentedWorkExecutor getInstrumentedWorkExecutor();
  /**
   * Returns a boolean result for storing the given instrumentation on the task.
   */
  public boolean setCustomInstrumentation(WorkQueueInstrumentation instrumentation);
  public WorkQueueInstrumentation getOrCreateCustomInstrumentation(Map<String, WorkQueueInstrumentationFieldType> fieldTypes);
  public WorkQueueInstrumentation getCustomInstrumentation(Map<String, WorkQueueInstrumentationFieldType> fieldTypes);
}
