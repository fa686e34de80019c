package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.AutoSync;

/**
 * Holder for the friend accessor that typekey.AutoSync registers; it is never instantiated.
 */
public class AutoSyncInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<AutoSync>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<AutoSync>>(AutoSync.class);

  private AutoSyncInternalAccess() {
  }
}
