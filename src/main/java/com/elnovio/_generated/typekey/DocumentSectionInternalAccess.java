package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.DocumentSection;

/**
 * Holder for the friend accessor that typekey.DocumentSection registers; it is never instantiated.
 */
public class DocumentSectionInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<DocumentSection>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<DocumentSection>>(DocumentSection.class);

  private DocumentSectionInternalAccess() {
  }
}
