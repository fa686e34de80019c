/*
 * Holds the static friend accessor for DateCriterionChoice, created from DateCriterionChoice.class
 * and typed to link that entity with DateCriterionChoiceInternal.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.DateCriterionChoice;

/**
 * Holder for the friend accessor that entity.DateCriterionChoice registers; it is never instantiated.
 */
public class DateCriterionChoiceInternalAccess {
  /**
   * The final modifier fixes this reference after class initialization, so it cannot be replaced
   * at runtime.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<DateCriterionChoice, DateCriterionChoiceInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<DateCriterionChoice, DateCriterionChoiceInternal>>(DateCriterionChoice.class);

  /**
   * The empty private constructor leaves static access as the only use.
   */
  private DateCriterionChoiceInternalAccess() {
  }
}
