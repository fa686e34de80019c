package com.elnovio.pl.system.integration.messaging.events;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.pl.system.messaging.MessageBase;

/**
 * Contract for generating messages created from events.
 */
public interface MessageGenerator {
    /**
     * Generate messages from the provided context.
     *
     * @param msgCtx the message generation context
     * @return array of generated messages
     */
    public MessageBase[] generateMessages(MessageGenerationContext msgCtx);

    /**
     * Create a new empty message for a given destinationId
     *
     * @param destinationId the id of the destination
     * @param event the event descriptor to generate the message using
     * @param bundle the active bundle
     * @return the new message
     */
    public MessageBase createMessage(int destinationId, EventDescriptor event, EntityBundle bundle);

    /**
     * Create a new message that is a copy of an existing one.
     *
     * @param msgToCopy the message to copy
     * @param bundle the bundle to set a bean in
     * @return the new message
     */
    public MessageBase createMessage(MessageBase msgToCopy, EntityBundle bundle);
}
