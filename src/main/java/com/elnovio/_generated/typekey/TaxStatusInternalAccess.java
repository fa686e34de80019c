package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.TaxStatus;

/**
 * Holder for the friend accessor that typekey.TaxStatus registers; it is never instantiated.
 */
public class TaxStatusInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<TaxStatus>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<TaxStatus>>(TaxStatus.class);

  private TaxStatusInternalAccess() {
  }
}
