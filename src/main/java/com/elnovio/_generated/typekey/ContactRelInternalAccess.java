package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.ContactRel;

/**
 * Holder for the friend accessor that typekey.ContactRel registers; it is never instantiated.
 */
public class ContactRelInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<ContactRel>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<ContactRel>>(ContactRel.class);

  private ContactRelInternalAccess() {
  }
}
