package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.ScheduledJob;

/**
 * Holder for the friend accessor that entity.ScheduledJob registers; it is never instantiated.
 */
public class ScheduledJobInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<ScheduledJob, ScheduledJobInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<ScheduledJob, ScheduledJobInternal>>(ScheduledJob.class);

  private ScheduledJobInternalAccess() {
  }
}
