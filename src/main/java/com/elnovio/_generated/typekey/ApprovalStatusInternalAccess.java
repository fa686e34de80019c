package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.ApprovalStatus;

/**
 * Holder for the friend accessor that typekey.ApprovalStatus registers; it is never instantiated.
 */
public class ApprovalStatusInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<ApprovalStatus>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<ApprovalStatus>>(ApprovalStatus.class);

  private ApprovalStatusInternalAccess() {
  }
}
