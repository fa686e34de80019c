package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.BusinessType;

/**
 * Holder for the friend accessor that typekey.BusinessType registers; it is never instantiated.
 */
public class BusinessTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<BusinessType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<BusinessType>>(BusinessType.class);

  private BusinessTypeInternalAccess() {
  }
}
