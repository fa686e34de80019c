package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.EntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.CommonContactContact;

/**
 * Holder for the friend accessor that entity.CommonContactContact registers; it is never instantiated.
 */
public class CommonContactContactInternalAccess {
  public static final FriendAccessor<EntityFriendAccess<CommonContactContact, CommonContactContactInternal>> FRIEND_ACCESSOR = new FriendAccessor<EntityFriendAccess<CommonContactContact, CommonContactContactInternal>>(CommonContactContact.class);

  private CommonContactContactInternalAccess() {
  }
}
