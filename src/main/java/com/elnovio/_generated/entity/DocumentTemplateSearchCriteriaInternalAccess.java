/*
 * Holds the friend accessor for DocumentTemplateSearchCriteria, constructed from
 * DocumentTemplateSearchCriteria.class and typed with that entity and its
 * DocumentTemplateSearchCriteriaInternal view.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.DocumentTemplateSearchCriteria;

/**
 * Holder for the friend accessor that entity.DocumentTemplateSearchCriteria registers; it is never instantiated.
 */
public class DocumentTemplateSearchCriteriaInternalAccess {
  /**
   * It is assigned once during class initialization and is final, so code that reads it always
   * gets the same accessor.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<DocumentTemplateSearchCriteria, DocumentTemplateSearchCriteriaInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<DocumentTemplateSearchCriteria, DocumentTemplateSearchCriteriaInternal>>(DocumentTemplateSearchCriteria.class);

  /**
   * Private, so only this class could create an instance.
   */
  private DocumentTemplateSearchCriteriaInternalAccess() {
  }
}
