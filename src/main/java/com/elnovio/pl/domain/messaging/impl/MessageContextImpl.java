package com.elnovio.pl.domain.messaging.impl;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;
import com.elnovio.pl.system.integration.messaging.events.EventDescriptor;
import com.elnovio.pl.system.integration.messaging.events.ProfilerWrapper;
import com.elnovio.pl.system.integration.messaging.events.SessionMarker;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;
import entity.Message;
import entity.MessageContext;
import entity.User;

import gw.pl.messaging.SessionTool;
import gw.pl.persistence.core.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Per-pass context for building messages. It holds the event, destination, bundle and the messages
 * created so far. These are filled in through setters, not the constructor.
 */
public class MessageContextImpl extends AbstractVersionableBeanProxy
                                implements MessageContextInternalMethods {

  /**
   * Creates a message Context
   */
  public MessageContextImpl(MessageContext owner) {
    super( owner );
  }

  @Override
  protected MessageContext getOwner() {
    return (MessageContext)super.getOwner();
  }

  /**
   * Gets a new "root entity" message with a derived eventName
   */
  protected Message createBaseMessage() {
    // Reads _destID, _event and the bundle, so setDestID, setEventDescriptor and setMessageBundle
    // must be called first. _event is also dereferenced below to find the root.
    Message msg = PLDependencies.getMessageGenerator().
                                createMessage(_destID, _event, getMessageBundle());

      // Goes through getMessageEventName, so any override of it applies to every base message.
      InternalMethods.asMessageInternal(msg).setEventName( getMessageEventName(_event) );

      // default is blank payload
      msg.setPayload("");

      // set the message root
      KeyableBean eventRoot = _event.getTopLevelObject();
      msg.setMessageRoot(eventRoot);

      // Every created message is recorded in this context's list.
      getMessages().add(msg);
      return msg;
  }

  /**
   * Gets a new "root entity" message with a derived eventName
   */
  public Message createBaseMessage(String payload) {
    // Null is rejected here. The no-argument form leaves an empty payload instead.
    if(payload == null)
      throw new IllegalArgumentException("Payload for message cannot be null");
    Message retVal = createBaseMessage();
    retVal.setPayload(payload);
    return retVal;
  }

  public Message createBaseMessage(Message msg) {
    if(msg == null)
      throw new IllegalArgumentException("Message cannot be null");
    // Built from an existing message rather than from the event, but still added to this context's
    // list.
    Message newmsg = PLDependencies.getMessageGenerator().createMessage(msg , getMessageBundle());
    getMessages().add(newmsg);
    return newmsg;
  }

  /**
   * The parameter shadows the _event field, so the name comes from the descriptor passed in, not
   * from this context's own event.
   */
  public String getMessageEventName( EventDescriptor _event ) {
    return _event.getEventName();
  }

  /**
   * The root object for an event
   */
  private Object _root;

  /**
   * Gets the root entity that initiated this event.
   */
  public Object getRoot()
  {
    return _root;
  }
  /**
   * Sets the root of this event context processing.
   */
  public void setRoot(Object objectRoot) {
    _root = objectRoot;
  }

  /**
   * The event context also maintains within it the bundle to which
   * this message went.
   */
  public Bundle getMessageBundle() {
    return _messageBundle;
  }

  public void setMessageBundle( Bundle bundle ) {
    _messageBundle = bundle;
  }

  /**
   * Destination ID
   */
  public void setDestID(int destID) {
    _destID = destID;
  }

  public int getDestID() {
    return _destID;
  }

  public SessionTool getSessionMarker()  {
    return _sessionMarker;
  }

  public void setSessionMarker(SessionMarker sessionMarker) {
    _sessionMarker = sessionMarker;
  }

  /**
   * Throws NullPointerException if no event descriptor has been set.
   */
  public String getEventName()  {
    return _event.getEventName();
  }

  public void setEventDescriptor(EventDescriptor eventDescriptor) {
    _event = eventDescriptor;
  }

  /**
   * The user for this session
   */
  public User getCurrentUser() {
    return _currentUser;
  }

  public void setCurrentUser( User currentUser ) {
    _currentUser = currentUser;
  }


  /**
   * Messages that have been reported retryable but have not yet been processed again.
   */
  public void setPendingMessages(Message[] arr) {
    _pendingMessages = arr;
  }
  public Message[] getPendingMessages() {
    // Never returns null. An unset array becomes a new empty Message array on each call.
    return _pendingMessages != null ? _pendingMessages : (Message[]) Message.TYPE.get().makeArrayInstance(0);
  }




  private SessionMarker _sessionMarker;
  private EventDescriptor _event;
  private List<Message> _messages;
  private Bundle _messageBundle;
  private User _currentUser;
  private Message[] _pendingMessages;


  /**
   * Tracks messages that have been created in this pass, created on first use.
   */
  public List getMessages()
  {
    // Created on first call, and no setter replaces it, so getMessages never returns null.
    if (_messages == null) {
      _messages = new ArrayList<Message>();
    }
    return _messages;
  }

  public ProfilerWrapper getProfiler() {
    return _profiler;
  }

  public void setProfiler(ProfilerWrapper profiler) {
    _profiler = profiler;
  }

  /**
   * Profiler for this context
   */
  private ProfilerWrapper _profiler;
  /**
   * Destination ID used when creating messages
   */
  private int _destID;

}
