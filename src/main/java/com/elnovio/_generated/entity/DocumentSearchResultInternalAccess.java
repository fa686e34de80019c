/*
 * Keeps a single friend accessor for DocumentSearchResult, built from DocumentSearchResult.class
 * and parameterized with the public entity and DocumentSearchResultInternal.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.DocumentSearchResult;

/**
 * Holder for the friend accessor that entity.DocumentSearchResult registers; it is never instantiated.
 */
public class DocumentSearchResultInternalAccess {
  /**
   * The final reference is set once at class initialization and never reassigned.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<DocumentSearchResult, DocumentSearchResultInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<DocumentSearchResult, DocumentSearchResultInternal>>(DocumentSearchResult.class);

  /**
   * Blocks construction and subclassing from other classes.
   */
  private DocumentSearchResultInternalAccess() {
  }
}
