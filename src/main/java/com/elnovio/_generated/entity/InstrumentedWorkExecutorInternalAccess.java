/*
 * Publishes one static accessor that pairs InstrumentedWorkExecutor with
 * InstrumentedWorkExecutorInternal. Its generic types fix which view the accessor hands out.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.InstrumentedWorkExecutor;

/**
 * Holder for the friend accessor that entity.InstrumentedWorkExecutor registers; it is never instantiated.
 */
public class InstrumentedWorkExecutorInternalAccess {
  /**
   * Created once at class initialization and keyed by InstrumentedWorkExecutor.class.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<InstrumentedWorkExecutor, InstrumentedWorkExecutorInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<InstrumentedWorkExecutor, InstrumentedWorkExecutorInternal>>(InstrumentedWorkExecutor.class);

  private InstrumentedWorkExecutorInternalAccess() {
  }
}
