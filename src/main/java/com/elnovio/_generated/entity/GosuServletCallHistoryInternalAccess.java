/*
 * Holds a single static accessor that links entity.GosuServletCallHistory to
 * GosuServletCallHistoryInternal.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.GosuServletCallHistory;

/**
 * Holder for the friend accessor that entity.GosuServletCallHistory registers; it is never instantiated.
 */
public class GosuServletCallHistoryInternalAccess {
  /**
   * Created when the class initializes, from GosuServletCallHistory.class; the generic arguments
   * fix the entity and internal interface pair.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<GosuServletCallHistory, GosuServletCallHistoryInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<GosuServletCallHistory, GosuServletCallHistoryInternal>>(GosuServletCallHistory.class);

  /**
   * Private, so the static field is the only use of this class.
   */
  private GosuServletCallHistoryInternalAccess() {
  }
}
