package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.ContactBidiRel;

/**
 * Holder for the friend accessor that typekey.ContactBidiRel registers; it is never instantiated.
 */
public class ContactBidiRelInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<ContactBidiRel>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<ContactBidiRel>>(ContactBidiRel.class);

  private ContactBidiRelInternalAccess() {
  }
}
