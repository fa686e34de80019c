package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.CommonContact;

/**
 * Holder for the friend accessor that entity.CommonContact registers; it is never instantiated.
 */
public class CommonContactInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<CommonContact, CommonContactInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<CommonContact, CommonContactInternal>>(CommonContact.class);

  private CommonContactInternalAccess() {
  }
}
