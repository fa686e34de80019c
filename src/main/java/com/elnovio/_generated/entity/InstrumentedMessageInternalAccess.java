/*
 * Holds one public static accessor typed over InstrumentedMessage and its
 * InstrumentedMessageInternal view, so other code reaches the internal view through that field.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.InstrumentedMessage;

/**
 * Holder for the friend accessor that entity.InstrumentedMessage registers; it is never instantiated.
 */
public class InstrumentedMessageInternalAccess {
  /**
   * Built once when the class initializes, keyed by the InstrumentedMessage Class object.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<InstrumentedMessage, InstrumentedMessageInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<InstrumentedMessage, InstrumentedMessageInternal>>(InstrumentedMessage.class);

  private InstrumentedMessageInternalAccess() {
  }
}
