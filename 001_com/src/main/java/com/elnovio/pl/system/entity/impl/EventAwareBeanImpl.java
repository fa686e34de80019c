package com.elnovio.pl.system.entity.impl;

import com.elnovio.pl.system.entity.BeanEvent;
import com.elnovio.pl.system.entity.EventAwareBean;
import com.elnovio.pl.system.entity.gen.EventAwareBeanStub;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;
import com.elnovio.pl.system.entity.proxy.BeanProxy;

import java.util.Collections;
import java.util.List;

/**
 * The default implementation of an event-aware bean
 *
 */
public class EventAwareBeanImpl extends EventAwareBeanStub implements EventAwareBean {

  /**
   * @see AspectBase#AspectBase(BeanProxy)
   */
  public EventAwareBeanImpl(EventAwareBean eventAwareBean) {
    super(eventAwareBean);
  }

  /**
   * @see BeanProxy#addEventInternal(String)
   */
  public void addEvent(String strEventId) {
    ((BeanProxy)getOwner()).addEventInternal(strEventId);
  }

  /**
   * @see BeanProxy#addEventInternal(BeanEvent)
   */
  public void addEvent(BeanEvent event) {
    ((BeanProxy)getOwner()).addEventInternal(event);
  }

  /**
   * @see BeanProxy#getEventsInternal()
   */
  public BeanEvent[] getEvents() {
    // addEvent and getEvents delegate to the owner without the shouldFireEvents check that the
    // generate methods apply.
    return ((BeanProxy)getOwner()).getEventsInternal();
  }

  /**
   * Generates the insert events for the bean, or an empty list when
   * the entity type does not fire events.
   */
  public List generateInsertEvents() {
    // Callers always get a list, never null. The empty list is immutable, so adding to it throws.
    if (!shouldFireEvents()) {
      return Collections.emptyList();
    }

    // This cast requires the owner to be an AbstractKeyableBeanProxy. Any other owner raises
    // ClassCastException.
    return ((AbstractKeyableBeanProxy)getOwner()).generateInsertEventsInternal();
  }

  /**
   * Generates the update events for the bean, or an empty list when
   * the entity type does not fire events.
   */
  public List generateUpdateEvents() {
    if (!shouldFireEvents()) {
      return Collections.emptyList();
    }

    return ((AbstractKeyableBeanProxy)getOwner()).generateUpdateEventsInternal();
  }

  /**
   * Generates the remove events for the bean, or an empty list when
   * the entity type does not fire events.
   */
  public List generateRemoveEvents() {
    if (!shouldFireEvents()) {
      return Collections.emptyList();
    }

    return ((AbstractKeyableBeanProxy)getOwner()).generateRemoveEventsInternal();
  }
  
  private boolean shouldFireEvents(){
    // Decided by the owner's entity type, so all beans of one type fire insert, update and remove
    // events, or none of them.
    return getOwner().getEntityIntrinsicType().getEventType().shouldFireEvents();
  }
}
