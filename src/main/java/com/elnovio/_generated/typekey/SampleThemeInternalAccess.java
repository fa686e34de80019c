package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.SampleTheme;

/**
 * Holder for the friend accessor that typekey.SampleTheme registers; it is never instantiated.
 */
public class SampleThemeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<SampleTheme>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<SampleTheme>>(SampleTheme.class);

  private SampleThemeInternalAccess() {
  }
}
