package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.AddressCorrection;

/**
 * Holder for the friend accessor that entity.AddressCorrection registers; it is never instantiated.
 */
public class AddressCorrectionInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<AddressCorrection, AddressCorrectionInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<AddressCorrection, AddressCorrectionInternal>>(AddressCorrection.class);

  private AddressCorrectionInternalAccess() {
  }
}
