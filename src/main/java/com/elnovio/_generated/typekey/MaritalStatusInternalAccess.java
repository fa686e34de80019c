package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.MaritalStatus;

/**
 * Holder for the friend accessor that typekey.MaritalStatus registers; it is never instantiated.
 */
public class MaritalStatusInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<MaritalStatus>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<MaritalStatus>>(MaritalStatus.class);

  private MaritalStatusInternalAccess() {
  }
}
