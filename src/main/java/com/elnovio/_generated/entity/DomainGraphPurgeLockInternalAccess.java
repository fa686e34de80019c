/*
 * Publishes the static friend accessor for DomainGraphPurgeLock, keyed on
 * DomainGraphPurgeLock.class and typed to link it with DomainGraphPurgeLockInternal.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.DomainGraphPurgeLock;

/**
 * Holder for the friend accessor that entity.DomainGraphPurgeLock registers; it is never instantiated.
 */
public class DomainGraphPurgeLockInternalAccess {
  /**
   * The reference is fixed once the class is initialized and shared by all users.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<DomainGraphPurgeLock, DomainGraphPurgeLockInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<DomainGraphPurgeLock, DomainGraphPurgeLockInternal>>(DomainGraphPurgeLock.class);

  /**
   * No instance can be made from outside this class.
   */
  private DomainGraphPurgeLockInternalAccess() {
  }
}
