package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.ContactContact;

/**
 * Holder for the friend accessor that entity.ContactContact registers; it is never instantiated.
 */
public class ContactContactInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<ContactContact, ContactContactInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<ContactContact, ContactContactInternal>>(ContactContact.class);

  private ContactContactInternalAccess() {
  }
}
