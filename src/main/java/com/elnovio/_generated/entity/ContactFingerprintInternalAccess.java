/*
 * Holds one static accessor whose type pairs ContactFingerprint with ContactFingerprintInternal.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.ContactFingerprint;

/**
 * Holder for the friend accessor that entity.ContactFingerprint registers; it is never instantiated.
 */
public class ContactFingerprintInternalAccess {
  /**
   * Created once on class load; keep the class literal and the first type argument naming the same
   * entity.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<ContactFingerprint, ContactFingerprintInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<ContactFingerprint, ContactFingerprintInternal>>(ContactFingerprint.class);

  /**
   * Private, so other classes cannot instantiate it.
   */
  private ContactFingerprintInternalAccess() {
  }
}
