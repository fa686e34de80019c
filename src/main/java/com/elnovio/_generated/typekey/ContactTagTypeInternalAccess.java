package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.ContactTagType;

/**
 * Holder for the friend accessor that typekey.ContactTagType registers; it is never instantiated.
 */
public class ContactTagTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<ContactTagType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<ContactTagType>>(ContactTagType.class);

  private ContactTagTypeInternalAccess() {
  }
}
