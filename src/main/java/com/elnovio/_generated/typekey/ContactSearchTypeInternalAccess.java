package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.ContactSearchType;

/**
 * Holder for the friend accessor that typekey.ContactSearchType registers; it is never instantiated.
 */
public class ContactSearchTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<ContactSearchType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<ContactSearchType>>(ContactSearchType.class);

  private ContactSearchTypeInternalAccess() {
  }
}
