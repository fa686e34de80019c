/*
 * Carries the bundle, changed beans and custom bean events that one message-generation pass works
 * from. The static removeBeanEvents drains the events queued on a bundle's beans into
 * EventDescriptor objects and clears them from the beans.
 */
package com.elnovio.pl.system.integration.messaging.events;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.elnovio.pl.system.bundle.ChangedBeans;
import com.elnovio.pl.system.entity.BeanEvent;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.EventAware;
import entity.KeyableBean;

import gw.pl.persistence.core.Bundle;
import gw.pl.util.ArgCheck;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MessageGenerationContext {
  private Bundle _bundle;
  private List<EventDescriptor> _customBeanEvents;
  private ChangedBeans _changedBeans;

  public MessageGenerationContext(Bundle bundle, ChangedBeans changedBeans,
         List<EventDescriptor> beanEvents) {
    // Bundle and event list must be non-null; changedBeans is not checked and may be null.
    ArgCheck.nonNull(bundle, "bundle");
    ArgCheck.nonNull(beanEvents, "beanEvents");

    _bundle = bundle;
    _customBeanEvents = beanEvents;
    _changedBeans = changedBeans;
  }

  /**
   * Keeps a bean only when its bundle does not mark its ID for delete.
   */
  static Predicate<KeyableBean> ALL_NONREMOVED_BEANS = new Predicate<KeyableBean>() {
    @Override
    public boolean apply(KeyableBean bean) {
      return ! InternalMethods.asBundleInternal(bean.getBundle()).isForDelete(bean.getID());
    }
  };

  public static List removeBeanEvents(Bundle bundle, boolean customEventsForRemovedBeansEnabled) {
    ArgCheck.nonNull(bundle, "bundle");

    List<EventDescriptor> events = new ArrayList<EventDescriptor>();
    if (customEventsForRemovedBeansEnabled) {
      removeEventsFromBeanList(InternalMethods.asBundleInternal(bundle).getBeansInBundle(), events);
    } else {
      // With the flag off, beans marked for delete are skipped entirely: their events are neither
      // collected nor cleared.
      removeEventsFromBeanList(Collections2.filter(InternalMethods.asBundleInternal(bundle).getBeansInBundle(), ALL_NONREMOVED_BEANS), events);
    }
    return events;
  }

  public ChangedBeans getChangedBeans() {
    return _changedBeans;
  }

  public EventDescriptor[] getCustomBeanEvents() {
    // Each call returns a new array; the stored list is the one the caller passed in.
    return _customBeanEvents.toArray(new EventDescriptor[_customBeanEvents.size()]);
  }

  public Bundle getBundle() {
    return _bundle;
  }

  private static void removeEventsFromBeanList(Collection<KeyableBean> beans, List<EventDescriptor> eventDescriptors) {
    for (KeyableBean bean : beans) {
      // Events are read only from EventAware beans, but clearEvents runs on every bean the loop
      // visits, after its descriptors have been built.
      if (bean instanceof EventAware) {
        BeanEvent[] events = InternalMethods.asEventAwareInternal((EventAware) bean).getEvents();
        for (BeanEvent event : events) {
          eventDescriptors.add(new EventDescriptor(event, bean));
        }
      }
      InternalMethods.asKeyableBeanInternal(bean).clearEvents();
    }
  }
}
