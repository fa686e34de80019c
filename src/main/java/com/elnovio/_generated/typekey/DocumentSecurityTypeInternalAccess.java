package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.DocumentSecurityType;

/**
 * Holder for the friend accessor that typekey.DocumentSecurityType registers; it is never instantiated.
 */
public class DocumentSecurityTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<DocumentSecurityType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<DocumentSecurityType>>(DocumentSecurityType.class);

  private DocumentSecurityTypeInternalAccess() {
  }
}
