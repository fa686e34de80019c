package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.ContactClass;

/**
 * Holder for the friend accessor that typekey.ContactClass registers; it is never instantiated.
 */
public class ContactClassInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<ContactClass>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<ContactClass>>(ContactClass.class);

  private ContactClassInternalAccess() {
  }
}
