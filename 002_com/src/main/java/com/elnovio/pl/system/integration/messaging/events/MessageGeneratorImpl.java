package com.elnovio.pl.system.integration.messaging.events;

import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.domain.messaging.impl.MessageContextImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.KeyUtil;
import com.elnovio.pl.system.entity.proxy.BeanProxy;
import com.elnovio.pl.system.integration.messaging.config.DestinationConfig;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import gw.rules.InternalRuleSetCaller;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import entity.Message;
import entity.MessageContext;
import gw.pl.persistence.core.Bundle;
import entity.KeyableBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A utility to generate messages from events that are defined for a particular message destination.
 * <br>
 * For each configured destination, the events registered for it are passed to the event message
 * rules, and any messages those rules produce are collected.
 */
public abstract class MessageGeneratorImpl implements MessageGenerator {

    protected EventGenerator _eventGenerator;

    protected MessageGeneratorImpl(EventGenerator generator) {
        _eventGenerator = generator;
    }

    public EventGenerator getEventGenerator() {
        return _eventGenerator;
    }

    @Override
    public final Message[] generateMessages(MessageGenerationContext msgCtx) {
        // This session map is used by followup rules to remember any info from one followup rule
        // execution to another
        HashMap<Object, Object> sessionMap = new HashMap<Object, Object>();

        List messageList = new ArrayList();
        DestinationConfig[] destinations = PLDependencies.getMessagingConfiguration()
                .getDestinations();
        // Look up matching events
        EventDescriptor[] bundleEvents = _eventGenerator.generateBeanChangeEvents(msgCtx.getChangedBeans());
        EventDescriptor[] beanEvents = msgCtx.getCustomBeanEvents();
        // Example: 3 bundle-change events and 2 custom events give 5 entries, with the custom
        // events at indexes 3 and 4.
        EventDescriptor[] allEvents = new EventDescriptor[bundleEvents.length + beanEvents.length];
        System.arraycopy(bundleEvents, 0, allEvents, 0, bundleEvents.length);
        System.arraycopy(beanEvents, 0, allEvents, bundleEvents.length, beanEvents.length);
        // For each configured destination, generate messages for the events registered for it.
        for (DestinationConfig destination : destinations) {
            List messageListPerDest = generateMessages(msgCtx.getBundle(), destination, allEvents, sessionMap);
            messageList.addAll(messageListPerDest);
        }
        // Entries are dropped only after all destinations have run, never between destinations.
        sessionMap.clear();

        // The target array is built from the Message type, so the result's runtime type is
        // Message[] and the cast succeeds even when the list is empty.
        return (Message[]) messageList.toArray((Message[]) Message.TYPE.get()
                .makeArrayInstance(messageList.size()));
    }

    protected final List generateMessages(Bundle bundle, DestinationConfig destination, EventDescriptor[] events
            , Map<Object, Object> sessionMap) {
        ProfilerFrame frame = Profiler.push(ProfilerTag.GENERATE_MESSAGES_TAG);
        try {
            frame.setPropertyValue("Destination_ID", destination.getName());

            List messageList = new ArrayList();
            // Filter the events that are only registered for the given destination
            EventDescriptor[] filteredEventDescriptors = filterEvents(destination, events);
            // create a new session marker that is going to be used for a single destination
            SessionMarker sessionMarker = new SessionMarker(bundle, sessionMap);
            // for each event for this destination,
            for (int j = 0; j < filteredEventDescriptors.length; j++) {
                // call rules and generate messages
                List messages = generateMessagesFromRules(filteredEventDescriptors[j], bundle, sessionMarker
                        , destination);
                messageList.addAll(messages);
            }
            return messageList;
        } finally {
            // The profiler frame is popped even when filtering or rules throw, which keeps the
            // profiler stack balanced.
            Profiler.pop(frame);
        }
    }

    @Override
    public Message createMessage(int destinationId, EventDescriptor event, Bundle bundle) {
        Message message = createNewMessage(bundle);

        InternalMethods.asMessageInternal(message).setEventName(event.getEventName());
        InternalMethods.asMessageInternal(message).setDestinationID(destinationId);
        KeyableBean eventRoot = event.getTopLevelObject();
        // An event without a top-level object yields a message with no root and no root key.
        if (eventRoot != null) {
            InternalMethods.asMessageInternal(message).setEventRootKey(KeyUtil.encodeToString(eventRoot.getID()));
            message.setMessageRoot(eventRoot);
        }
        
        return message;
    }

    @Override
    public Message createMessage(Message msgToCopy, Bundle bundle) {
        Message newMessage = (Message) ((BeanProxy) msgToCopy).createNewBeanFromData(bundle, true);
        InternalMethods.asMessageInternal(newMessage).initFields();
        return newMessage;
    }

    protected abstract Message createNewMessage(Bundle message); 

    protected EventDescriptor[] filterEvents(DestinationConfig destination, EventDescriptor[] events) {
        EventFilter filter = new EventFilter(destination, events);
        return filter.filterEvents();
    }

    /**
     * Call rules for an event on a destination.
     *
     * @param event Event
     * @param bundle Bundle
     * @param sessionMarker Message sessionMarker
     * @param destination Destination
     * @return List of Message objects
     */
    protected List generateMessagesFromRules(EventDescriptor event, Bundle bundle
            , SessionMarker sessionMarker, DestinationConfig destination) {
        ArrayList messages = new ArrayList();
        // Create followup rule context and invoke
        // First get the type for the ruleset that has the followup rules.
        IType ruleset = TypeSystem.getByFullNameIfValid("rules.EventMessage.EventFired");
        // When the ruleset type is not found, a warning is logged for each event on each
        // destination and no messages are produced.
        if (ruleset == null) {
            PLLoggerCategory.MESSAGING.warn("Cannot get Event Message ruleset!");
        } else {
            // Initialize the followup rule context
            MessageContextImpl context = (MessageContextImpl) createMessageContext();
            context.setRoot(event.getTopLevelObject());
            context.setMessageBundle(bundle);
            context.setSessionMarker(sessionMarker);
            context.setDestID(destination.getDestID());
            context.setEventDescriptor(event);
            context.setProfiler(new ProfilerWrapper());
            context.setCurrentUser(PLDependencies.getCommonDependencies().getCurrentUser());
            // Add this event, so event predicates can be evaluated
            event.addToContext(context);
            // Invoke rules
            InternalRuleSetCaller.invokeWithType(context, ruleset);
            // This runs only after the ruleset returns normally; if the rules throw, it is
            // skipped.
            event.afterRuleExecution(bundle);
            // Pull out any messages that were generated
            List listMessages = context.getMessages();
            // A null message list from the context counts as no messages.
            if (listMessages != null) {
                messages.addAll(listMessages);
            }
        }
        return messages;
    }

    protected abstract MessageContext createMessageContext();

}
