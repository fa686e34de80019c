/*
 * Exposes a single typed friend accessor constant that pairs the NoteSearchCriteria entity with
 * its NoteSearchCriteriaInternal view.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.NoteSearchCriteria;

/**
 * Holder for the friend accessor that entity.NoteSearchCriteria registers; it is never instantiated.
 */
public class NoteSearchCriteriaInternalAccess {
  /**
   * Built once during class initialization from NoteSearchCriteria.class; because it is static and
   * final, every reader sees the same accessor object.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<NoteSearchCriteria, NoteSearchCriteriaInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<NoteSearchCriteria, NoteSearchCriteriaInternal>>(NoteSearchCriteria.class);

  private NoteSearchCriteriaInternalAccess() {
  }
}
