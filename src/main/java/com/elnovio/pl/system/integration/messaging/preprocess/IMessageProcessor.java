package com.elnovio.pl.system.integration.messaging.preprocess;

import java.util.List;

/**
 * Processes Messages.
 */
public interface IMessageProcessor {

  /**
   * Returns ids of all messages that should be processed next.
   */
  List<Long> messages(int destId);

  /**
   * Processes a message.
   */
  boolean process(final long messageId);

  /**
   * Processes message in an error.
   */
  boolean error(final long messageId);
}
