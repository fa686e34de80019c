package com.elnovio.pl.system.integration.messaging.events;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.KeyUtil;
import com.elnovio.pl.system.entity.proxy.BeanProxy;
import com.elnovio.pl.system.integration.messaging.config.DestinationConfig;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.messaging.MessageBase;
import com.elnovio.pl.system.messaging.MessageContextBase;
import com.elnovio.pl.system.messaging.impl.MessageContextBaseImpl;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.rules.InternalRuleSetCaller;

import java.util.ArrayList;
import java.util.List;

/**
 * An implementation of a MessageGenerator
 */
public abstract class MessageGeneratorImpl implements MessageGenerator {
    protected EventGenerator _eventGenerator;

    protected MessageGeneratorImpl( EventGenerator generator ) {
        _eventGenerator = generator;
    }

    /**
     * The same joined array of events goes to every configured destination. The result groups
     * messages by destination, in configuration order.
     */
    public final MessageBase[] generateMessages(MessageGenerationContext msgCtx ) {
        List messageList = new ArrayList();
        DestinationConfig[] destinations = PLDependencies.getMessagingConfiguration().getDestinations();
        EventDescriptor[] bundleEvents = _eventGenerator.generateBeanChangeEvents( msgCtx.getChangedBeans() );  // events that this generator creates from the entity bundle change
        EventDescriptor[] beanEvents = msgCtx.getCustomBeanEvents();                  // events that come from custom BeanEvents

        // Join the two arrays of events together
        EventDescriptor[] allEvents = new EventDescriptor[bundleEvents.length + beanEvents.length];
        // Bundle change events fill the front slots and custom events follow. For example, 3
        // change events and 2 custom events give five slots, with the custom events in slots 3 and
        // 4.
        System.arraycopy( bundleEvents, 0, allEvents, 0, bundleEvents.length );
        System.arraycopy( beanEvents, 0, allEvents, bundleEvents.length, beanEvents.length );

        for( DestinationConfig destination : destinations ) {
            List messageListPerDest = generateMessages( msgCtx.getBundle(), destination, allEvents );
            messageList.addAll( messageListPerDest );
        }

        return (MessageBase[]) messageList.toArray( new MessageBase[messageList.size()] );
    }

    protected final List generateMessages( EntityBundle bundle, DestinationConfig destination, EventDescriptor[] events ) {
        // The pop is in finally, so the profiler frame is closed even when filtering or the rules
        // throw.
        final ProfilerFrame frame = Profiler.push(ProfilerTag.GENERATE_MESSAGES_TAG);
        try
        {
          frame.setPropertyValue("Destination_ID", destination.getName());
          List messageList = new ArrayList();

          EventDescriptor[] filteredEventDescriptors = filterEvents(destination, events);

          // There is one marker per destination. Values stored by the rules for one event are
          // visible to later events for the same destination, but not to other destinations.
          SessionMarker sessionMarker = new SessionMarker(bundle);
          for (int j = 0; j < filteredEventDescriptors.length; j++) {
              List messages = generateMessagesFromRules(filteredEventDescriptors[j], bundle, sessionMarker, destination);
              messageList.addAll(messages);
          }

          return messageList;
        }
        finally
        {
          Profiler.pop(frame);
        }
    }

    /**
     * The event root key and message root are set only when the event has a top-level object.
     */
    public MessageBase createMessage(int destinationId, EventDescriptor event, EntityBundle bundle) {
        MessageBase message = createNewMessage( bundle );

        message.setEventName( event.getEventName() );
        message.setDestinationID( destinationId );

        KeyableBean eventRoot = event.getTopLevelObject();
        if ( eventRoot != null ) {
            message.setEventRootKey(KeyUtil.encodeToString(eventRoot.getId()));
            message.setMessageRoot( eventRoot );
        }

        return message;
    }

    public MessageBase createMessage( MessageBase msgToCopy, EntityBundle bundle ) {
        // The message's data is copied into the given bundle, and initFields then runs on the
        // copy.
        MessageBase newMessage = (MessageBase) ( (BeanProxy) msgToCopy ).createNewBeanFromData( bundle, true );
        newMessage.initFields();
        return newMessage;
    }

    /**
     * Factory: create the message of the implementation type
     *
     * @param bundle the bundle
     * @return the message
     */
    protected abstract MessageBase createNewMessage( EntityBundle bundle );

    /**
     * Create and use a EventFilter to filter out events that are not needed per destination
     *
     * @param destination the event destination
     * @param events the events to filter
     * @return an array of EventDescriptors to be used in rule set invocation
     */
    protected EventDescriptor[] filterEvents( DestinationConfig destination, EventDescriptor[] events ) {
        EventFilter filter = new EventFilter( destination, events );
        return filter.filterEvents();
    }

    /**
     * Generate messages by running the event message rule set for an event
     *
     * @param event the event to generate messages from
     * @param bundle the bundle that hold the message
     * @param sessionMarker the session marker
     * @param destination the destination configuration
     * @return a list of messages
     */
    protected List generateMessagesFromRules(
            EventDescriptor event,
            EntityBundle bundle,
            SessionMarker sessionMarker,
            DestinationConfig destination) {
        ArrayList messages = new ArrayList();

        // The ruleset is looked up once per event. If it is missing, a warning is logged for each
        // event, no exception is raised and no messages result.
        IType ruleset = TypeSystem.getByFullNameIfValid("rules.EventMessage.EventFired");
        if ( ruleset == null ) {
            PLLoggerCategory.MESSAGING.warn( "Cannot get Event Message ruleset!" );
        }
        else
        {
          // createMessageContext must return a MessageContextBaseImpl, or this cast fails.
          MessageContextBaseImpl context = (MessageContextBaseImpl) createMessageContext();

          context.setRoot(event.getTopLevelObject());
          context.setMessageBundle(bundle);
          context.setSessionMarker(sessionMarker);
          context.setDestID(destination.getDestID());
          context.setEventDescriptor(event);
          context.setProfiler(new ProfilerWrapper());
          context.setCurrentUser(PLDependencies.getCommonDependencies().getCurrentUser());

          // The event adds its data after the standard fields are set and before the rules run.
          event.addToContext(context);

          InternalRuleSetCaller.invokeWithType(context, ruleset);

          // This runs after the rules for every event, even when they created no messages.
          event.afterRuleExecution(bundle);
          // create messages from context (if any!)
          List listMessages = context.getMessages();
          // A null message list is treated as no messages.
          if (listMessages != null) {
            messages.addAll(listMessages);
          }
        }
        return messages;
    }

    /**
     * Factory: create the message context of the implementation type
     *
     * @return the message context
     */
    protected abstract MessageContextBase createMessageContext();
}
