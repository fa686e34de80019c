/*
 * Publishes one static accessor whose generic types pair LoadUpdateStatisticsSelect with the
 * LoadUpdateStatisticsSelectInternal view it hands out.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.LoadUpdateStatisticsSelect;

/**
 * Holder for the friend accessor that entity.LoadUpdateStatisticsSelect registers; it is never instantiated.
 */
public class LoadUpdateStatisticsSelectInternalAccess {
  /**
   * Created once at class initialization, keyed by LoadUpdateStatisticsSelect.class.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<LoadUpdateStatisticsSelect, LoadUpdateStatisticsSelectInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<LoadUpdateStatisticsSelect, LoadUpdateStatisticsSelectInternal>>(LoadUpdateStatisticsSelect.class);

  private LoadUpdateStatisticsSelectInternalAccess() {
  }
}
