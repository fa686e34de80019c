package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.ContactCreationApprovalStatus;

/**
 * Holder for the friend accessor that typekey.ContactCreationApprovalStatus registers; it is never instantiated.
 */
public class ContactCreationApprovalStatusInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<ContactCreationApprovalStatus>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<ContactCreationApprovalStatus>>(ContactCreationApprovalStatus.class);

  private ContactCreationApprovalStatusInternalAccess() {
  }
}
