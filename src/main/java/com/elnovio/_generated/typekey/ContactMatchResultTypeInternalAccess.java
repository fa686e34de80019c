package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.ContactMatchResultType;

/**
 * Holder for the friend accessor that typekey.ContactMatchResultType registers; it is never instantiated.
 */
public class ContactMatchResultTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<ContactMatchResultType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<ContactMatchResultType>>(ContactMatchResultType.class);

  private ContactMatchResultTypeInternalAccess() {
  }
}
