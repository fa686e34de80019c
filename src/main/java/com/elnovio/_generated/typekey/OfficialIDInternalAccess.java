package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.OfficialID;

/**
 * Holder for the friend accessor that typekey.OfficialID registers; it is never instantiated.
 */
public class OfficialIDInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<OfficialID>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<OfficialID>>(OfficialID.class);

  private OfficialIDInternalAccess() {
  }
}
