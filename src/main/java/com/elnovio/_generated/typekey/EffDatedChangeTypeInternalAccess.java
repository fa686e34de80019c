package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.EffDatedChangeType;

/**
 * Holder for the friend accessor that typekey.EffDatedChangeType registers; it is never instantiated.
 */
public class EffDatedChangeTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<EffDatedChangeType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<EffDatedChangeType>>(EffDatedChangeType.class);

  private EffDatedChangeTypeInternalAccess() {
  }
}
