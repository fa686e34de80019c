/*
 * Keeps the WFStatsSearchCriteria friend accessor in one static, final field that internal code
 * reads.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.WFStatsSearchCriteria;

/**
 * Holder for the friend accessor that entity.WFStatsSearchCriteria registers; it is never instantiated.
 */
public class WFStatsSearchCriteriaInternalAccess {
  /**
   * Created during class initialization with the entity's class literal; the generics pair
   * WFStatsSearchCriteria with WFStatsSearchCriteriaInternal.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<WFStatsSearchCriteria, WFStatsSearchCriteriaInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<WFStatsSearchCriteria, WFStatsSearchCriteriaInternal>>(WFStatsSearchCriteria.class);

  private WFStatsSearchCriteriaInternalAccess() {
  }
}
