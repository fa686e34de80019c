/*
 * Exposes a single static accessor whose generic types tie InstrumentedWorkerTask to its
 * InstrumentedWorkerTaskInternal view.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.InstrumentedWorkerTask;

/**
 * Holder for the friend accessor that entity.InstrumentedWorkerTask registers; it is never instantiated.
 */
public class InstrumentedWorkerTaskInternalAccess {
  /**
   * Initialized once with the entity's Class object when this holder class loads.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<InstrumentedWorkerTask, InstrumentedWorkerTaskInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<InstrumentedWorkerTask, InstrumentedWorkerTaskInternal>>(InstrumentedWorkerTask.class);

  private InstrumentedWorkerTaskInternalAccess() {
  }
}
