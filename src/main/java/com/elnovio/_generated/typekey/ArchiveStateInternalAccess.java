package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.ArchiveState;

/**
 * Holder for the friend accessor that typekey.ArchiveState registers; it is never instantiated.
 */
public class ArchiveStateInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<ArchiveState>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<ArchiveState>>(ArchiveState.class);

  private ArchiveStateInternalAccess() {
  }
}
