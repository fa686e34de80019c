package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.JurisdictionType;

/**
 * Holder for the friend accessor that typekey.JurisdictionType registers; it is never instantiated.
 */
public class JurisdictionTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<JurisdictionType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<JurisdictionType>>(JurisdictionType.class);

  private JurisdictionTypeInternalAccess() {
  }
}
