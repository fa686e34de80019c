package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.OfficialIDType;

/**
 * Holder for the friend accessor that typekey.OfficialIDType registers; it is never instantiated.
 */
public class OfficialIDTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<OfficialIDType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<OfficialIDType>>(OfficialIDType.class);

  private OfficialIDTypeInternalAccess() {
  }
}
