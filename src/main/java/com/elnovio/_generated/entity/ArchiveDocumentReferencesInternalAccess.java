/*
 * Exposes one static accessor whose type pairs ArchiveDocumentReferences with its
 * ArchiveDocumentReferencesInternal view, built from the entity's class.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.ArchiveDocumentReferences;

/**
 * Holder for the friend accessor that entity.ArchiveDocumentReferences registers; it is never instantiated.
 */
public class ArchiveDocumentReferencesInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<ArchiveDocumentReferences, ArchiveDocumentReferencesInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<ArchiveDocumentReferences, ArchiveDocumentReferencesInternal>>(ArchiveDocumentReferences.class);

  /**
   * Private and empty, so only the static field is usable.
   */
  private ArchiveDocumentReferencesInternalAccess() {
  }
}
