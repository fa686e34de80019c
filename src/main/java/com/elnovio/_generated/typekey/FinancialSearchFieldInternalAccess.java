package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.FinancialSearchField;

/**
 * Holder for the friend accessor that typekey.FinancialSearchField registers; it is never instantiated.
 */
public class FinancialSearchFieldInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<FinancialSearchField>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<FinancialSearchField>>(FinancialSearchField.class);

  private FinancialSearchFieldInternalAccess() {
  }
}
