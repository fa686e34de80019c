/*
 * Exposes one friend accessor for DocumentTemplateSearchResults, built from its Class object and
 * parameterized with the public entity and DocumentTemplateSearchResultsInternal.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.DocumentTemplateSearchResults;

/**
 * Holder for the friend accessor that entity.DocumentTemplateSearchResults registers; it is never instantiated.
 */
public class DocumentTemplateSearchResultsInternalAccess {
  /**
   * As a static final field, it is created once at class initialization and shared by every
   * caller.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<DocumentTemplateSearchResults, DocumentTemplateSearchResultsInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<DocumentTemplateSearchResults, DocumentTemplateSearchResultsInternal>>(DocumentTemplateSearchResults.class);

  /**
   * The empty private constructor prevents outside instantiation and subclassing.
   */
  private DocumentTemplateSearchResultsInternalAccess() {
  }
}
