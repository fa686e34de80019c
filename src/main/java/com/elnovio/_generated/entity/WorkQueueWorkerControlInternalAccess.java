/*
 * Keeps the WorkQueueWorkerControl friend accessor in a single public static final field.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.WorkQueueWorkerControl;

/**
 * Holder for the friend accessor that entity.WorkQueueWorkerControl registers; it is never instantiated.
 */
public class WorkQueueWorkerControlInternalAccess {
  /**
   * Initialised once with WorkQueueWorkerControl.class; its type arguments pair that entity with
   * WorkQueueWorkerControlInternal.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<WorkQueueWorkerControl, WorkQueueWorkerControlInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<WorkQueueWorkerControl, WorkQueueWorkerControlInternal>>(WorkQueueWorkerControl.class);

  private WorkQueueWorkerControlInternalAccess() {
  }
}
