/*
 * Holds a single static accessor that links entity.HourAnalysisDataDist to
 * HourAnalysisDataDistInternal.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.HourAnalysisDataDist;

/**
 * Holder for the friend accessor that entity.HourAnalysisDataDist registers; it is never instantiated.
 */
public class HourAnalysisDataDistInternalAccess {
  /**
   * Created once, during class initialization, from the entity class; the type arguments fix the
   * entity and internal interface pair.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<HourAnalysisDataDist, HourAnalysisDataDistInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<HourAnalysisDataDist, HourAnalysisDataDistInternal>>(HourAnalysisDataDist.class);

  /**
   * Private, so the static field is the only use of this class.
   */
  private HourAnalysisDataDistInternalAccess() {
  }
}
