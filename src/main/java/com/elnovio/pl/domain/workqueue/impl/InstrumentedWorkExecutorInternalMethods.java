/*
 * Internal entity interface that exposes a single shared InstrumentedWorkExecutorFinder as the
 * constant Finder.
 */
package com.elnovio.pl.domain.workqueue.impl;

import com.elnovio.pl.domain.workqueue.InstrumentedWorkExecutorFinder;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

@EntityInterface(InterfaceVisibility.INTERNAL)
public interface InstrumentedWorkExecutorInternalMethods {
  InstrumentedWorkExecutorFinder Finder = new InstrumentedWorkExecutorFinder() ;
}
