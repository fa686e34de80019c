package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.Jurisdiction;

/**
 * Holder for the friend accessor that typekey.Jurisdiction registers; it is never instantiated.
 */
public class JurisdictionInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<Jurisdiction>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<Jurisdiction>>(Jurisdiction.class);

  private JurisdictionInternalAccess() {
  }
}
