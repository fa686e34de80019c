/*
 * Holds the single accessor for DateAnalysisDataDist, whose internal interface adds nothing beyond
 * BeanInternal and the entity itself.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.DateAnalysisDataDist;

/**
 * Holder for the friend accessor that entity.DateAnalysisDataDist registers; it is never instantiated.
 */
public class DateAnalysisDataDistInternalAccess {
  /**
   * Built at class initialization from DateAnalysisDataDist.class and shared by all readers.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<DateAnalysisDataDist, DateAnalysisDataDistInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<DateAnalysisDataDist, DateAnalysisDataDistInternal>>(DateAnalysisDataDist.class);

  private DateAnalysisDataDistInternalAccess() {
  }
}
