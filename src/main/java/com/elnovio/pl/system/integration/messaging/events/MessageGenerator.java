/*
 * Turns a context's events into messages and creates messages, either for one event or by copying
 * another message.
 */
package com.elnovio.pl.system.integration.messaging.events;

import entity.Message;

import gw.pl.persistence.core.Bundle;

public interface MessageGenerator {
  Message[] generateMessages(MessageGenerationContext ctx);

  Message createMessage(int destinationId, EventDescriptor event, Bundle expectedBundle);

  Message createMessage(Message msgToCopy, Bundle expectedBundle);
}
