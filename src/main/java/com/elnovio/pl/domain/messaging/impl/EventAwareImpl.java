package com.elnovio.pl.domain.messaging.impl;

import com.elnovio.pl.system.entity.BeanEvent;
import com.elnovio.pl.system.entity.aspect.AspectBase;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.EventAware;
import entity.KeyableBean;

import java.util.Collections;
import java.util.List;

//-----------------------------------------------------------------------
public class EventAwareImpl extends AspectBase implements EventAwareInternalMethods {

//-----------------------------------------------------------------------
  public EventAwareImpl( EventAware owner ) {
    super( owner );
  }
  @Override
  protected EventAware getOwner() {
    return (EventAware)super.getOwner();
  }

//-------------------------------------------------------------------------
  /**
   * Adds an event with a persistent ID
   */
  public void addEvent(String strEventId) {
    // Delegates to the owner's internal view; this aspect keeps no event state of its own.
    InternalMethods.asEventAwareInternal(getOwner()).addEventInternal(strEventId);
  }

//-------------------------------------------------------------------------

  /**
   * Add an event.  This will get placed on a list until
   * such time as the bundle is committed in a transaction
   * where this bean is created/updated/removed, in which
   * case it will be placed in an outgoing events queue
   * for later firing.
   */
  public void addEvent(BeanEvent event) {
    InternalMethods.asEventAwareInternal(getOwner()).addEventInternal(event);
  }

//-------------------------------------------------------------------------

  /**
   * All the events for this entity.
   */
  public BeanEvent[] getEvents() {
    return InternalMethods.asEventAwareInternal(getOwner()).getEventsInternal();
  }

//-------------------------------------------------------------------------

  /**
   * Generate the insert events for this entity bean.
   */
  public List generateInsertEvents() {
    // When the entity type's event mode says not to fire, an empty immutable list is returned and
    // nothing is generated. Callers must not add to it.
    if (!shouldFireEvents())
      return Collections.emptyList();
    else
      return InternalMethods.asKeyableBeanInternal((KeyableBean)getOwner()).generateInsertEventsInternal();
  }

//-----------------------------------------------------------------------

  /**
   * Generate the update events for this entity bean.
   */
  public List generateUpdateEvents() {
    // Same event-mode check and KeyableBean cast as for inserts.
    if (!shouldFireEvents())
      return Collections.emptyList();
    else
      return InternalMethods.asKeyableBeanInternal((KeyableBean)getOwner()).generateUpdateEventsInternal();
  }

//-------------------------------------------------------------------------

  /**
   * Generate the delete events for this entity bean
   */
  public List generateRemoveEvents() {
    // Same event-mode check and KeyableBean cast as for inserts.
    if (!shouldFireEvents())
      return Collections.emptyList();
    else
      return InternalMethods.asKeyableBeanInternal((KeyableBean)getOwner()).generateRemoveEventsInternal();
  }

//---------------------------------------------------------
  /**
   * return true if this entity should fire events
   */
  private boolean shouldFireEvents() {
    // The answer comes from the owner's entity type, so it is the same for every bean of that
    // type.
    return InternalMethods.asIEntityTypeInternal(getOwner().getIntrinsicType()).getEventType().shouldFireEvents();
  }

}
