/*
 * Declares a single static accessor whose type pairs ContactAutoSyncWorkItem with
 * ContactAutoSyncWorkItemInternal.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.ContactAutoSyncWorkItem;

/**
 * Holder for the friend accessor that entity.ContactAutoSyncWorkItem registers; it is never instantiated.
 */
public class ContactAutoSyncWorkItemInternalAccess {
  /**
   * Built once at class load from the class literal, which has to name the first type argument's
   * entity.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<ContactAutoSyncWorkItem, ContactAutoSyncWorkItemInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<ContactAutoSyncWorkItem, ContactAutoSyncWorkItemInternal>>(ContactAutoSyncWorkItem.class);

  /**
   * Private constructor; outside code cannot instantiate it.
   */
  private ContactAutoSyncWorkItemInternalAccess() {
  }
}
