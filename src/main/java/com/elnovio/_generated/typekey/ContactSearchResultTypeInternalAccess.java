package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.ContactSearchResultType;

/**
 * Holder for the friend accessor that typekey.ContactSearchResultType registers; it is never instantiated.
 */
public class ContactSearchResultTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<ContactSearchResultType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<ContactSearchResultType>>(ContactSearchResultType.class);

  private ContactSearchResultTypeInternalAccess() {
  }
}
