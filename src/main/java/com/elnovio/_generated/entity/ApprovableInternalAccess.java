package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.Approvable;

/**
 * Holder for the friend accessor that entity.Approvable registers; it is never instantiated.
 */
public class ApprovableInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<Approvable, ApprovableInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<Approvable, ApprovableInternal>>(Approvable.class);

  private ApprovableInternalAccess() {
  }
}
