/*
 * Holds one static accessor whose type ties ContactCategoryScore to ContactCategoryScoreInternal.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.ContactCategoryScore;

/**
 * Holder for the friend accessor that entity.ContactCategoryScore registers; it is never instantiated.
 */
public class ContactCategoryScoreInternalAccess {
  /**
   * Created once when the class loads; the class literal and first type argument must name the
   * same entity.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<ContactCategoryScore, ContactCategoryScoreInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<ContactCategoryScore, ContactCategoryScoreInternal>>(ContactCategoryScore.class);

  /**
   * Private, so instances cannot be created elsewhere.
   */
  private ContactCategoryScoreInternalAccess() {
  }
}
