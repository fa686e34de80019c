package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.ExternalToolType;

/**
 * Holder for the friend accessor that typekey.ExternalToolType registers; it is never instantiated.
 */
public class ExternalToolTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<ExternalToolType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<ExternalToolType>>(ExternalToolType.class);

  private ExternalToolTypeInternalAccess() {
  }
}
