package com.elnovio.pl.domain.messaging.impl;

import com.elnovio.pl.domain.messaging.MessagePublicMethods;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.system.bundle.Rekey;

/**
 * Internal view of Message, implemented by MessageImpl and reached through
 * InternalMethods.asMessageInternal.
 */
@EntityInterface(InterfaceVisibility.INTERNAL)
public interface MessageInternalMethods extends MessagePublicMethods {

  /**
   * Sets the status, ack, duplicate and retry counters of a new message to their first values.
   */
  public void initFields();

  /**
   * Replaces the old keys in the message's key map with the new ones, after the beans inserted in
   * the same commit got their permanent ids.
   */
  public void rekeyKeyMap(Rekey[] rekeys);

  /**
   * Resets the counters of a copied message for a new attempt and counts the retry.
   */
  public void prepareForRetry();

  /**
   * Before the update is written, a message that has left the active states is copied into a
   * message history and removed.
   */
  public void beforeUpdate();

}
