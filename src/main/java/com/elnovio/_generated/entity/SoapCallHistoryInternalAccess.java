package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.SoapCallHistory;

/**
 * Holder for the friend accessor that entity.SoapCallHistory registers; it is never instantiated.
 */
public class SoapCallHistoryInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<SoapCallHistory, SoapCallHistoryInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<SoapCallHistory, SoapCallHistoryInternal>>(SoapCallHistory.class);

  private SoapCallHistoryInternalAccess() {
  }
}
