package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.EntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.CommonContactAddress;

/**
 * Holder for the friend accessor that entity.CommonContactAddress registers; it is never instantiated.
 */
public class CommonContactAddressInternalAccess {
  public static final FriendAccessor<EntityFriendAccess<CommonContactAddress, CommonContactAddressInternal>> FRIEND_ACCESSOR = new FriendAccessor<EntityFriendAccess<CommonContactAddress, CommonContactAddressInternal>>(CommonContactAddress.class);

  private CommonContactAddressInternalAccess() {
  }
}
