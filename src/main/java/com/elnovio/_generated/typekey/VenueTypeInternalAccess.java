package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.VenueType;

/**
 * Holder for the friend accessor that typekey.VenueType registers; it is never instantiated.
 */
public class VenueTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<VenueType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<VenueType>>(VenueType.class);

  private VenueTypeInternalAccess() {
  }
}
