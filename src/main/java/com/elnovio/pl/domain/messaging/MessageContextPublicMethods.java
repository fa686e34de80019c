/*
 * Declares the read-only, Gosu-published view of the context in which messages are built for one
 * event. The matching setters are in MessageContextInternalMethods, which extends this interface.
 */
package com.elnovio.pl.domain.messaging;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.system.integration.messaging.events.ProfilerWrapper;

import entity.Message;
import entity.User;

import gw.lang.PublishInGosu;
import gw.pl.messaging.SessionTool;

@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface MessageContextPublicMethods {
  /**
   * Gets the root entity that initiated this event.
   */
  public Object getRoot();



  public int getDestID();


  public SessionTool getSessionMarker();


  public String getEventName();


  public ProfilerWrapper getProfiler();



  public User getCurrentUser();


  /**
   * MessageContextImpl returns an empty array, never null, when none were set.
   */
  public Message[] getPendingMessages();

}
