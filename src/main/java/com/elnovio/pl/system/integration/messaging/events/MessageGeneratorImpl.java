package com.elnovio.pl.system.integration.messaging.events;

import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.logging.PLTraceabilityUtils;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.KeyUtil;
import com.elnovio.pl.system.integration.messaging.config.DestinationConfig;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import gw.rules.InternalRuleSetCaller;

import entity.KeyableBean;
import entity.Message;
import entity.MessageContext;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.pl.persistence.core.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Common message generation code; subclasses supply the message and message context types.
 */
public abstract class MessageGeneratorImpl implements MessageGenerator {

  protected EventGenerator _eventGenerator;

  protected MessageGeneratorImpl (EventGenerator generator) {
    _eventGenerator = generator;
  }

  public EventGenerator getEventGenerator() {
    return _eventGenerator;
  }

  @Override
  public final Message[] generateMessages(MessageGenerationContext msgCtx) {
    // One session map is shared by all destinations in this call. It is cleared at the end, so
    // nothing carries over to the next call.
    HashMap<Object, Object> sessionMap = new HashMap<Object, Object>();

    List messageList = new ArrayList();
    DestinationConfig[] destinations = PLDependencies.getMessagingConfiguration().getDestinations();
    EventDescriptor[] bundleEvents = _eventGenerator.generateBeanChangeEvents(msgCtx.getChangedBeans());
    EventDescriptor[] beanEvents = msgCtx.getCustomBeanEvents();
    // Bean-change events come first and custom events follow, and every destination sees this
    // order. For example, 3 change events and 2 custom events give 5 entries, with the custom ones
    // at indexes 3 and 4.
    EventDescriptor[] allEvents = new EventDescriptor[bundleEvents.length + beanEvents.length];
    System.arraycopy(bundleEvents, 0, allEvents, 0, bundleEvents.length);
    System.arraycopy(beanEvents, 0, allEvents, bundleEvents.length, beanEvents.length);

    // The result is grouped by destination, in configured order.
    for (DestinationConfig destination : destinations) {
      List messageListPerDest = generateMessages(msgCtx.getBundle(), destination, allEvents, sessionMap);
      messageList.addAll(messageListPerDest);
    }

    sessionMap.clear();
    // The array is made through the Message entity type so that its runtime element type matches.
    return (Message[]) messageList.toArray((Message[]) Message.TYPE.get().makeArrayInstance(messageList.size()));
  }

  protected final List generateMessages(Bundle bundle, DestinationConfig destination,
                                        EventDescriptor[] events, Map<Object, Object> sessionMap) {
    ProfilerFrame frame = Profiler.push(ProfilerTag.GENERATE_MESSAGES_TAG);
    try {
      frame.setPropertyValue("Destination_ID", destination.getName());
      List messageList = new ArrayList();

      EventDescriptor[] filteredEventDescriptors = filterEvents(destination, events);
      // Each destination gets a fresh SessionMarker, so temp-map entries are per destination while
      // the session map is shared.
      SessionMarker sessionMarker = new SessionMarker(bundle, sessionMap);
      for (int j = 0; j < filteredEventDescriptors.length; j++) {      // Call rules on filtered EventDescriptors
        List messages = generateMessagesFromRules(filteredEventDescriptors[j], bundle, sessionMarker, destination);
        messageList.addAll(messages);
      }
      return messageList;
    } finally {
      // Popping in finally keeps profiler frames balanced when rules throw.
      Profiler.pop(frame);
    }
  }

  // This includes setting the EventName and the EventRootKey.
  @Override
  public Message createMessage(int destinationId, EventDescriptor event, Bundle bundle) {
    Message message= createNewMessage(bundle);

    // The traceability ID is set only when one exists.
    Optional.ofNullable(PLTraceabilityUtils.getTraceabilityID())
      .ifPresent(message::setTraceabilityID);

    // Set the IntegrationEventBase fields
    InternalMethods.asMessageInternal(message).setEventName(event.getEventName());
    // Fill in Destination field
    InternalMethods.asMessageInternal(message).setDestinationID(destinationId);

    KeyableBean eventRoot = event.getTopLevelObject();
    // An event with no top-level object gets neither a root key nor a message root.
    if (eventRoot != null) {
      InternalMethods.asMessageInternal(message).setEventRootKey(KeyUtil.encodeToString(eventRoot.getID()));
      message.setMessageRoot(eventRoot);
    }

    return message;
  }

  @Override
  public Message createMessage(Message msgToCopy, Bundle bundle) {
    // The copy is created in the given bundle, then its fields are initialised.
    Message newMessage = (Message) InternalMethods.asMessageInternal(msgToCopy).createNewBeanFromData(bundle, true);

    InternalMethods.asMessageInternal(newMessage).initFields();

    return newMessage;
  }

  /**
   * This method must be overridden in subclasses to create a message of a type specific to the subsystem
   * performing the message generation.
   *
   * @return a Message instance of a type specific to the subsystem performing the message generation.
   */
  protected abstract Message createNewMessage(Bundle expectedBundle);

  /**
   * Filter the events based on some criteria
   * @param destination the specific destination
   * @param events the events to filter
   * @return the filtered events
   */
  protected EventDescriptor[] filterEvents(DestinationConfig destination, EventDescriptor[] events) {
    EventFilter filter = new EventFilter(destination, events);
    return filter.filterEvents();
  }

  /**
   * This method will run the message generation rules for a single event.
   *
   * @return A list of messages that are generated.
   */
  protected List generateMessagesFromRules(EventDescriptor event, Bundle bundle, SessionMarker sessionMarker,
                                           DestinationConfig destination) {
    ArrayList messages = new ArrayList();

    // Get Creation ruleset
    IType ruleset = TypeSystem.getByFullNameIfValid("rules.EventMessage.EventFired");
    // A missing ruleset does not fail. It logs a warning for each event and yields no messages.
    if (ruleset == null) {
      PLLoggerCategory.MESSAGING.warn("Cannot get Event Message ruleset!");
    } else {
      //Create MessageContext & set root bean
      MessageContext context = createMessageContext();
      InternalMethods.asMessageContextInternal(context).setRoot(event.getTopLevelObject());
      InternalMethods.asMessageContextInternal(context).setMessageBundle(bundle);
      InternalMethods.asMessageContextInternal(context).setSessionMarker(sessionMarker);
      InternalMethods.asMessageContextInternal(context).setDestID(destination.getDestID());
      InternalMethods.asMessageContextInternal(context).setEventDescriptor(event);
      InternalMethods.asMessageContextInternal(context).setProfiler(new ProfilerWrapper());
      InternalMethods.asMessageContextInternal(context).setCurrentUser(PLDependencies.getCommonDependencies().getCurrentUser());
      // This runs after the standard context fields are set.
      event.addToContext(context);

      // invoke rule
      InternalRuleSetCaller.invokeWithType(context, ruleset);

      // This runs only when the ruleset was invoked, after the rules and before their messages are
      // collected.
      event.afterRuleExecution(bundle);

      // Add messages to return list
      List listMessages = InternalMethods.asMessageContextInternal(context).getMessages();
      // A null message list is treated as no messages.
      if (listMessages != null){
        messages.addAll(listMessages);
      }
    }
    return messages;
  }

  /**
   * This method must be overridden in subclasses to create a message context of a type specific to the
   * subsystem performing the message generation.
   *
   * @return a MessageContext instance of a type specific to the subsystem performing the message generation.
   */
  protected abstract MessageContext createMessageContext();
}
