package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.ContactLinkStatusType;

/**
 * Holder for the friend accessor that typekey.ContactLinkStatusType registers; it is never instantiated.
 */
public class ContactLinkStatusTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<ContactLinkStatusType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<ContactLinkStatusType>>(ContactLinkStatusType.class);

  private ContactLinkStatusTypeInternalAccess() {
  }
}
