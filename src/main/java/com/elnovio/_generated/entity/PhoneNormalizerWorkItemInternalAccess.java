/*
 * Exposes a single typed friend accessor constant that pairs PhoneNormalizerWorkItem with its
 * PhoneNormalizerWorkItemInternal view.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.PhoneNormalizerWorkItem;

/**
 * Holder for the friend accessor that entity.PhoneNormalizerWorkItem registers; it is never instantiated.
 */
public class PhoneNormalizerWorkItemInternalAccess {
  /**
   * Created once from PhoneNormalizerWorkItem.class during class initialization; because it is
   * static and final, every caller shares that one accessor.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<PhoneNormalizerWorkItem, PhoneNormalizerWorkItemInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<PhoneNormalizerWorkItem, PhoneNormalizerWorkItemInternal>>(PhoneNormalizerWorkItem.class);

  private PhoneNormalizerWorkItemInternalAccess() {
  }
}
