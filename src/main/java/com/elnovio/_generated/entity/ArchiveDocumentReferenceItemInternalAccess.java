/*
 * Exposes one static accessor whose type pairs ArchiveDocumentReferenceItem with its
 * ArchiveDocumentReferenceItemInternal view, built from the entity's class.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.ArchiveDocumentReferenceItem;

/**
 * Holder for the friend accessor that entity.ArchiveDocumentReferenceItem registers; it is never instantiated.
 */
public class ArchiveDocumentReferenceItemInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<ArchiveDocumentReferenceItem, ArchiveDocumentReferenceItemInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<ArchiveDocumentReferenceItem, ArchiveDocumentReferenceItemInternal>>(ArchiveDocumentReferenceItem.class);

  /**
   * Private and empty, so only the static field is usable.
   */
  private ArchiveDocumentReferenceItemInternalAccess() {
  }
}
