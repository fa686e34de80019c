package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.ContactChangeResolution;

/**
 * Holder for the friend accessor that typekey.ContactChangeResolution registers; it is never instantiated.
 */
public class ContactChangeResolutionInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<ContactChangeResolution>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<ContactChangeResolution>>(ContactChangeResolution.class);

  private ContactChangeResolutionInternalAccess() {
  }
}
