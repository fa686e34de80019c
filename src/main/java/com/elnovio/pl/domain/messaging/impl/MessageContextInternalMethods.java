/*
 * Extends the public message-context view with the internal setters and helpers that messaging
 * code uses to fill a context before creating messages. They cover the bundle that receives new
 * messages, the destination, event descriptor, session marker, profiler, user, pending messages
 * and root, plus the list of messages created so far.
 */
package com.elnovio.pl.domain.messaging.impl;

import com.elnovio.pl.domain.messaging.MessageContextPublicMethods;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.system.integration.messaging.events.EventDescriptor;
import com.elnovio.pl.system.integration.messaging.events.ProfilerWrapper;
import com.elnovio.pl.system.integration.messaging.events.SessionMarker;

import entity.Message;
import entity.User;

import gw.pl.persistence.core.Bundle;

import java.util.List;

@EntityInterface(InterfaceVisibility.INTERNAL)
public interface MessageContextInternalMethods extends MessageContextPublicMethods {



  /**
   * MessageContextImpl returns the descriptor's event name unchanged.
   */
  public String getMessageEventName(EventDescriptor eventDescriptor);

  public Bundle getMessageBundle();


  public void setMessageBundle(Bundle messageBundle);



  public void setDestID(int destID);


  public void setSessionMarker(SessionMarker sessionMarker);


  public void setProfiler(ProfilerWrapper profiler);




  public void setCurrentUser(User currentUser);



  public void setPendingMessages(Message[] arr);


  public void setEventDescriptor(EventDescriptor eventDescriptor);


  public List getMessages();

  public void setRoot(Object objectRoot);

}
