package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.Address;

/**
 * Holder for the friend accessor that entity.Address registers; it is never instantiated.
 */
public class AddressInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<Address, AddressInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<Address, AddressInternal>>(Address.class);

  private AddressInternalAccess() {
  }
}
