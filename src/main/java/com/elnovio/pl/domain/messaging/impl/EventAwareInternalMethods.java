package com.elnovio.pl.domain.messaging.impl;

import com.elnovio.pl.domain.messaging.EventAwarePublicMethods;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.system.entity.BeanEvent;

import java.util.List;

/**
 * Internal view of EventAware. It adds BeanEvent handling and the insert, update and remove event
 * generators. In the shown implementation each generator returns an empty list when the entity
 * type fires no events.
 */
@EntityInterface(InterfaceVisibility.INTERNAL)
public interface EventAwareInternalMethods extends EventAwarePublicMethods {
  /**
   * Add a Java event.  This will get placed on a list until
   * such time as the bundle is committed in a transaction
   * where this bean is created/updated/removed, in which
   * case it will be placed in an outgoing events queue
   * for later firing.
   */
  public void addEvent(BeanEvent event);

  /**
   * Gets all events for this bean.  This does not include any
   * events in a remove delta or phantom event if the bean has
   * been deleted but the commit has not yet taken place.
   */
  public BeanEvent[] getEvents();



  /**
   * Generates the insert events, based on the event mode of
   * this bean.  This includes various create events:
   * - Primary Java event
   * - RMI inserts
   * - Messaging events
   * - actually also updates as well
   */
  public List generateInsertEvents();

  /**
   * Generates the update events, based on the event mode of
   * this bean.  This includes various change events:
   * - Primary Java event
   * - RMI inserts
   * - Changed field Java events
   * - Messaging events
   */
  public List generateUpdateEvents();

  /**
   * Generate the delete events for this entity bean.  This
   * includes:
   * - Primary Java event
   * - RMI change
   * - Messaging
   */
  public List generateRemoveEvents();


}
