/*
 * Proxy behaviour for an InstrumentedWorkExecutor entity, adding only a typed view of its owner.
 */
package com.elnovio.pl.domain.workqueue.impl;

import com.elnovio.pl.system.entity.DoesNotValidateOnCommit;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;

import entity.InstrumentedWorkExecutor;

public class InstrumentedWorkExecutorImpl extends AbstractKeyableBeanProxy implements InstrumentedWorkExecutorInternalMethods, DoesNotValidateOnCommit {
  public InstrumentedWorkExecutorImpl(InstrumentedWorkExecutor owner) {
    super(owner);
  }

  /**
   * The cast is valid because the constructor only accepts an InstrumentedWorkExecutor owner.
   */
  @Override
  protected InstrumentedWorkExecutor getOwner() {
    return (InstrumentedWorkExecutor) super.getOwner();
  }
}
