/*
 * Provides the one static friend accessor for DocumentSearchCriteria, constructed from its Class
 * object and typed with that entity and its DocumentSearchCriteriaInternal view.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.DocumentSearchCriteria;

/**
 * Holder for the friend accessor that entity.DocumentSearchCriteria registers; it is never instantiated.
 */
public class DocumentSearchCriteriaInternalAccess {
  /**
   * Static final, so the accessor is made once per class initialization and shared by all callers.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<DocumentSearchCriteria, DocumentSearchCriteriaInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<DocumentSearchCriteria, DocumentSearchCriteriaInternal>>(DocumentSearchCriteria.class);

  /**
   * Private constructor with no body; nothing outside can create an instance.
   */
  private DocumentSearchCriteriaInternalAccess() {
  }
}
