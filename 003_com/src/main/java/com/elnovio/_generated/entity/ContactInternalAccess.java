package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.Contact;

/**
 * Holder for the friend accessor that entity.Contact registers; it is never instantiated.
 */
public class ContactInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<Contact, ContactInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<Contact, ContactInternal>>(Contact.class);

  private ContactInternalAccess() {
  }
}
