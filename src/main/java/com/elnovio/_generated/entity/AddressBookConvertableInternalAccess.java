/*
 * Exposes one static accessor whose type pairs AddressBookConvertable with its
 * AddressBookConvertableInternal view, built from AddressBookConvertable.class.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.AddressBookConvertable;

/**
 * Holder for the friend accessor that entity.AddressBookConvertable registers; it is never instantiated.
 */
public class AddressBookConvertableInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<AddressBookConvertable, AddressBookConvertableInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<AddressBookConvertable, AddressBookConvertableInternal>>(AddressBookConvertable.class);

  /**
   * Private and empty, so only the static field is usable.
   */
  private AddressBookConvertableInternalAccess() {
  }
}
