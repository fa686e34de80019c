package com.elnovio.pl.system.entity;

import entity.MessageContext;

import gw.pl.persistence.core.Bundle;

/**
 * Event markers which can be put into a Bundle, identified by their event name
 * (see getEventName()) and an optional target destination.
 */
public class BeanEvent {
  public static final BeanEvent[] EMPTY_ARRAY = new BeanEvent[0];

  /**
   * -1 marks an event aimed at no single destination; the one-argument constructor uses it.
   */
  public static int NO_TARGET_DESTINATION = -1;

  private String _eventName;
  private int _destID;

  public BeanEvent(String eventName, int destID) {
    this._eventName = eventName;
    this._destID = destID;
  }

  public BeanEvent(String eventName) {
    this(eventName, NO_TARGET_DESTINATION);
  }

  public String getEventName() {
    return _eventName;
  }

  public int getDestID() {
    return _destID;
  }

  /**
   * Empty here; subclasses can override to add data to the message context.
   */
  public void addToContext(MessageContext context) {
  }

  public void afterRuleExecution(Bundle bundle) {
  }

  @Override
  public String toString() {
    // For example: Event: 'Changed' (destID:-1)
    StringBuilder desc = new StringBuilder("Event: '");
    desc.append(_eventName);
    desc.append("' (");
    desc.append("destID:");
    desc.append(_destID);
    desc.append(")");

    return desc.toString();
  }
}
