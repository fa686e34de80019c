package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.ProfilerConfig;

/**
 * Holder for the friend accessor that typekey.ProfilerConfig registers; it is never instantiated.
 */
public class ProfilerConfigInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<ProfilerConfig>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<ProfilerConfig>>(ProfilerConfig.class);

  private ProfilerConfigInternalAccess() {
  }
}
