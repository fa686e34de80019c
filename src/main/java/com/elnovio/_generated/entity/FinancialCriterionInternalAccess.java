/*
 * Holds a single static accessor that links entity.FinancialCriterion to
 * FinancialCriterionInternal.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.FinancialCriterion;

/**
 * Holder for the friend accessor that entity.FinancialCriterion registers; it is never instantiated.
 */
public class FinancialCriterionInternalAccess {
  /**
   * Built at class initialization from FinancialCriterion.class; the generic arguments pair the
   * public entity with its internal interface.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<FinancialCriterion, FinancialCriterionInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<FinancialCriterion, FinancialCriterionInternal>>(FinancialCriterion.class);

  /**
   * Private, so the class serves only as a holder for the static field.
   */
  private FinancialCriterionInternalAccess() {
  }
}
