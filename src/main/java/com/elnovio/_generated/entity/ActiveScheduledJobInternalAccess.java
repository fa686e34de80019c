/*
 * Exposes one static accessor whose type pairs the public ActiveScheduledJob entity with its
 * ActiveScheduledJobInternal view.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.ActiveScheduledJob;

/**
 * Holder for the friend accessor that entity.ActiveScheduledJob registers; it is never instantiated.
 */
public class ActiveScheduledJobInternalAccess {
  /**
   * Created once at class initialization, with ActiveScheduledJob.class as its only argument.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<ActiveScheduledJob, ActiveScheduledJobInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<ActiveScheduledJob, ActiveScheduledJobInternal>>(ActiveScheduledJob.class);

  private ActiveScheduledJobInternalAccess() {
  }
}
