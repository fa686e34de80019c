package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.ContactTag;

/**
 * Holder for the friend accessor that entity.ContactTag registers; it is never instantiated.
 */
public class ContactTagInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<ContactTag, ContactTagInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<ContactTag, ContactTagInternal>>(ContactTag.class);

  private ContactTagInternalAccess() {
  }
}
