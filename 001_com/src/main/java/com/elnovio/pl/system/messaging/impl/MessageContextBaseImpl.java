package com.elnovio.pl.system.messaging.impl;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.messaging.events.EventDescriptor;
import com.elnovio.pl.system.integration.messaging.events.ProfilerWrapper;
import com.elnovio.pl.system.integration.messaging.events.SessionMarker;
import com.elnovio.pl.system.messaging.MessageBase;
import com.elnovio.pl.system.messaging.MessageContextBase;
import com.elnovio.pl.system.messaging.gen.MessageContextBaseStub;

import java.util.ArrayList;
import java.util.List;

/**
 * Default implementation of all methods of the MessageContext interface.
 */
public abstract class MessageContextBaseImpl extends MessageContextBaseStub
    implements MessageContextBase {

  private Object _root;
  private SessionMarker _sessionMarker;
  private EventDescriptor _event;
  private List _messages;
  private EntityBundle _messageBundle;
  private UserBase _currentUser;
  private MessageBase[] _pendingMessages;
  private ProfilerWrapper _profiler;
  private int _destID;

  /**
   * Holder for common code used in creating messages. Call super.createBaseMessage.
   * @return message base
   */
  protected MessageBase createBaseMessage () {
    // _event is read here and dereferenced on the next line, so setEventDescriptor must be called
    // before any message is created; _destID and the message bundle are also taken from this
    // context.
    MessageBase msg = PLDependencies.getMessageGenerator().createMessage ( _destID , _event , getMessageBundle() );
    msg.setEventName ( getMessageEventName ( _event ) );

    // The payload starts as an empty string; the payload overload replaces it once this method
    // returns.
    msg.setPayload("");
    KeyableBean eventRoot = _event.getTopLevelObject();
    msg.setMessageRoot(eventRoot);

    // Every message built here is appended to this context's list, so getMessages reports all
    // messages created through these helpers.
    getMessages().add ( msg );
    return msg;
  }

  /**
   * Holder for common code used in creating messages with a given payload.
   * @param payload payload
   * @return message base
   */
  protected MessageBase createBaseMessage ( String payload ) {
    // The check runs before any message is created, so a null payload adds nothing to the message
    // list.
    if ( payload == null ) {
      throw new IllegalArgumentException ( "Payload for message cannot be null" );
    }

    MessageBase retVal = createBaseMessage ();
    retVal.setPayload ( payload );

    return retVal;
  }

  /**
   * Holder for common code used in creating a message from a given message.
   * @param msg message to create the new message from
   * @return message base
   */
  protected MessageBase createBaseMessage ( MessageBase msg ) {
    if ( msg == null ) {
      throw new IllegalArgumentException ( "Message cannot be null" );
    }

    // This form reads neither _destID nor _event and sets no event name, payload or root itself,
    // but the new message is still added to the list.
    MessageBase newmsg = PLDependencies.getMessageGenerator().createMessage ( msg, getMessageBundle() );
    getMessages().add ( newmsg );
    return newmsg;
  }


  /**
   * By default use the event name.
   * @param event event
   * @return event name
   */
  public String getMessageEventName ( EventDescriptor event ) {
    return event.getEventName ( );
  }

  /**
   * Get the root of the object graph that contains the messages.
   * @return root of object graph
   */
  public Object getRoot ( ) {
    return _root;
  }

  public void setRoot ( Object root ) {
    _root = root;
  }

  public EntityBundle getMessageBundle () {
    return _messageBundle;
  }

  public void setMessageBundle ( EntityBundle bundle ) {
    _messageBundle = bundle;
  }

  public void setDestID ( int destID ) {
    _destID = destID;
  }

  public int getDestID ( ) {
    return _destID;
  }

  public SessionMarker getSessionMarker () {
    return _sessionMarker;
  }

  public void setSessionMarker ( SessionMarker sessionMarker ) {
    _sessionMarker = sessionMarker;
  }

  /**
   * Throws NullPointerException when no event descriptor has been set. It always reads the
   * descriptor's own name, even where a subclass overrides getMessageEventName.
   */
  public String getEventName () {
    return _event.getEventName ();
  }

  public void setEventDescriptor ( EventDescriptor event ) {
    _event = event;
  }

  public UserBase getCurrentUser () {
    return _currentUser;
  }

  public void setCurrentUser ( UserBase currentUser ) {
    _currentUser = currentUser;
  }

  public void setPendingMessages ( MessageBase[] pending ) {
    _pendingMessages = pending;
  }

  public MessageBase[] getPendingMessages () {
    // Never returns null: an empty array stands in when nothing is set. A set array is returned as
    // is, so changes to it are visible here.
    return _pendingMessages == null ?  new MessageBase[0] : _pendingMessages;
  }

  public ProfilerWrapper getProfiler () {
    return _profiler;
  }

  public void setProfiler ( ProfilerWrapper profiler ) {
    _profiler = profiler;
  }

  public List getMessages () {
    // The list is created lazily and kept, so every call returns the same non-null list, and
    // callers may add to it.
    if ( _messages == null ) {
      _messages = new ArrayList();
    }
    return _messages;
  }
}
