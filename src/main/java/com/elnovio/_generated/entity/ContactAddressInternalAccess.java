package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.ContactAddress;

/**
 * Holder for the friend accessor that entity.ContactAddress registers; it is never instantiated.
 */
public class ContactAddressInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<ContactAddress, ContactAddressInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<ContactAddress, ContactAddressInternal>>(ContactAddress.class);

  private ContactAddressInternalAccess() {
  }
}
