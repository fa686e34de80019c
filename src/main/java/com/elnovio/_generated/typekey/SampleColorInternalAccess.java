package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.SampleColor;

/**
 * Holder for the friend accessor that typekey.SampleColor registers; it is never instantiated.
 */
public class SampleColorInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<SampleColor>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<SampleColor>>(SampleColor.class);

  private SampleColorInternalAccess() {
  }
}
