package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.ContactRelCons;

/**
 * Holder for the friend accessor that typekey.ContactRelCons registers; it is never instantiated.
 */
public class ContactRelConsInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<ContactRelCons>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<ContactRelCons>>(ContactRelCons.class);

  private ContactRelConsInternalAccess() {
  }
}
