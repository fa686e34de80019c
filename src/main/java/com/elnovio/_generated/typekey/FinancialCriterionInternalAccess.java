package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.FinancialCriterion;

/**
 * Holder for the friend accessor that typekey.FinancialCriterion registers; it is never instantiated.
 */
public class FinancialCriterionInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<FinancialCriterion>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<FinancialCriterion>>(FinancialCriterion.class);

  private FinancialCriterionInternalAccess() {
  }
}
