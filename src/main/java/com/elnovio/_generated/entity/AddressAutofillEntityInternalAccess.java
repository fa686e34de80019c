/*
 * Exposes one static accessor whose type pairs AddressAutofillEntity with its
 * AddressAutofillEntityInternal view, built from AddressAutofillEntity.class.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.AddressAutofillEntity;

/**
 * Holder for the friend accessor that entity.AddressAutofillEntity registers; it is never instantiated.
 */
public class AddressAutofillEntityInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<AddressAutofillEntity, AddressAutofillEntityInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<AddressAutofillEntity, AddressAutofillEntityInternal>>(AddressAutofillEntity.class);

  /**
   * Private and empty, so only the static field is usable.
   */
  private AddressAutofillEntityInternalAccess() {
  }
}
