/*
 * Holds a single static accessor typed with UpdateDBStatisticsCommand and
 * UpdateDBStatisticsCommandInternal.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.UpdateDBStatisticsCommand;

/**
 * Holder for the friend accessor that entity.UpdateDBStatisticsCommand registers; it is never instantiated.
 */
public class UpdateDBStatisticsCommandInternalAccess {
  /**
   * Built once from UpdateDBStatisticsCommand.class at class initialization; because it is static
   * and final, every caller reads the same instance.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<UpdateDBStatisticsCommand, UpdateDBStatisticsCommandInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<UpdateDBStatisticsCommand, UpdateDBStatisticsCommandInternal>>(UpdateDBStatisticsCommand.class);

  private UpdateDBStatisticsCommandInternalAccess() {
  }
}
