/*
 * Provides one static accessor whose generic types pair LastAssignedUserContainerBase with the
 * LastAssignedUserContainerBaseInternal view it hands out.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.LastAssignedUserContainerBase;

/**
 * Holder for the friend accessor that entity.LastAssignedUserContainerBase registers; it is never instantiated.
 */
public class LastAssignedUserContainerBaseInternalAccess {
  /**
   * Constructed once during class initialization and keyed by the entity's Class object.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<LastAssignedUserContainerBase, LastAssignedUserContainerBaseInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<LastAssignedUserContainerBase, LastAssignedUserContainerBaseInternal>>(LastAssignedUserContainerBase.class);

  /**
   * The only constructor is private, so the field is reached statically.
   */
  private LastAssignedUserContainerBaseInternalAccess() {
  }
}
