package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.Contact;

/**
 * Holder for the friend accessor that typekey.Contact registers; it is never instantiated.
 */
public class ContactInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<Contact>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<Contact>>(Contact.class);

  private ContactInternalAccess() {
  }
}
