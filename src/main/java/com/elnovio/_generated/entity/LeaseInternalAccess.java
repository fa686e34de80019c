package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.Lease;

/**
 * Holder for the friend accessor that entity.Lease registers; it is never instantiated.
 */
public class LeaseInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<Lease, LeaseInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<Lease, LeaseInternal>>(Lease.class);

  private LeaseInternalAccess() {
  }
}
