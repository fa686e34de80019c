package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.Document;

/**
 * Holder for the friend accessor that entity.Document registers; it is never instantiated.
 */
public class DocumentInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<Document, DocumentInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<Document, DocumentInternal>>(Document.class);

  private DocumentInternalAccess() {
  }
}
