package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.StartupPage;

/**
 * Holder for the friend accessor that typekey.StartupPage registers; it is never instantiated.
 */
public class StartupPageInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<StartupPage>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<StartupPage>>(StartupPage.class);

  private StartupPageInternalAccess() {
  }
}
