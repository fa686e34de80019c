package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.EntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.Contact;

/**
 * Holder for the friend accessor that entity.Contact registers; it is never instantiated.
 */
public class ContactInternalAccess {
  public static final FriendAccessor<EntityFriendAccess<Contact, ContactInternal>> FRIEND_ACCESSOR = new FriendAccessor<EntityFriendAccess<Contact, ContactInternal>>(Contact.class);

  private ContactInternalAccess() {
  }
}
