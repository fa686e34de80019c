/*
 * Internal entity interface for instrumented worker tasks. It extends the public methods with
 * complete, which marks a task finished, and exposes a shared InstrumentedWorkerTaskFinder
 * constant.
 */
package com.elnovio.pl.domain.workqueue.impl;

import com.elnovio.pl.domain.workqueue.InstrumentedWorkerTaskFinder;
import com.elnovio.pl.domain.workqueue.InstrumentedWorkerTaskPublicMethods;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import java.util.Date;

@EntityInterface(InterfaceVisibility.INTERNAL)
public interface InstrumentedWorkerTaskInternalMethods extends InstrumentedWorkerTaskPublicMethods {
  InstrumentedWorkerTaskFinder Finder = new InstrumentedWorkerTaskFinder();

  /**
   * Implementations set ranToCompletion and record completionDate as the end time.
   */
  public void complete(Date completionDate);
}
