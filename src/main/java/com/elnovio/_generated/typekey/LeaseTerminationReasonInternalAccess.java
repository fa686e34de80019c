package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.LeaseTerminationReason;

/**
 * Holder for the friend accessor that typekey.LeaseTerminationReason registers; it is never instantiated.
 */
public class LeaseTerminationReasonInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<LeaseTerminationReason>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<LeaseTerminationReason>>(LeaseTerminationReason.class);

  private LeaseTerminationReasonInternalAccess() {
  }
}
