/*
 * Holds one static accessor typed with the public StartablePluginHistory type and its internal
 * interface.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.StartablePluginHistory;

/**
 * Holder for the friend accessor that entity.StartablePluginHistory registers; it is never instantiated.
 */
public class StartablePluginHistoryInternalAccess {
  /**
   * Built once, when the class initializes, from StartablePluginHistory.class; because it is
   * static and final, every caller gets this same instance.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<StartablePluginHistory, StartablePluginHistoryInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<StartablePluginHistory, StartablePluginHistoryInternal>>(StartablePluginHistory.class);

  private StartablePluginHistoryInternalAccess() {
  }
}
