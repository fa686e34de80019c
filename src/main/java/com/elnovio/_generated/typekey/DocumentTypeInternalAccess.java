package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.DocumentType;

/**
 * Holder for the friend accessor that typekey.DocumentType registers; it is never instantiated.
 */
public class DocumentTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<DocumentType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<DocumentType>>(DocumentType.class);

  private DocumentTypeInternalAccess() {
  }
}
