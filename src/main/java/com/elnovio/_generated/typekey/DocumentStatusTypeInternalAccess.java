package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.DocumentStatusType;

/**
 * Holder for the friend accessor that typekey.DocumentStatusType registers; it is never instantiated.
 */
public class DocumentStatusTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<DocumentStatusType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<DocumentStatusType>>(DocumentStatusType.class);

  private DocumentStatusTypeInternalAccess() {
  }
}
