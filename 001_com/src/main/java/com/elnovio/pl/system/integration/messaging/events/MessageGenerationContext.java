package com.elnovio.pl.system.integration.messaging.events;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.bundle.ChangedBeans;
import com.elnovio.pl.system.entity.BeanEvent;
import com.elnovio.pl.system.entity.EventAwareBean;
import com.elnovio.pl.system.entity.proxy.BeanProxy;
import com.elnovio.util.ArgCheck;

import java.util.ArrayList;
import java.util.List;

/**
 * Internal class to track all of the info of interest
 * published by the EntityBundle machinery for use by
 * a MessageGenerator.
 */
public class MessageGenerationContext {

    private EntityBundle _bundle;
    private List<EventDescriptor> _customBeanEvents;
    private ChangedBeans _changedBeans;

    /**
     * Construct a MessageGenerationContext
     * @param bundle the bundle
     * @param changedBeans the beans that changed
     * @param beanEvents the custom bean events
     */
    public MessageGenerationContext( EntityBundle bundle, ChangedBeans changedBeans, List<EventDescriptor> beanEvents ) {
        // changedBeans is not checked and may be null.
        ArgCheck.nonNull( bundle, "bundle" );
        ArgCheck.nonNull( beanEvents, "beanEvents" );
        _bundle = bundle;
        _customBeanEvents = beanEvents;
        _changedBeans = changedBeans;
    }

    /**
     * Remove all {@link com.elnovio.pl.system.entity.BeanEvent}s on the {@link KeyableBean}s
     * associated with the bundle
     *
     * @param bundle the bundle
     * @return the List of bean event descriptors that have been removed from the resident beans in the bundle
     */
    public static List removeBeanEvents( EntityBundle bundle ) {
        ArgCheck.nonNull( bundle, "bundle" );
        List<EventDescriptor> events = new ArrayList<EventDescriptor>();
        // Updated beans are drained before inserted ones, so descriptors from updates come first
        // in the returned list.
        removeEventsFromBeanList( bundle.getBeansToBeUpdated(), events );
        removeEventsFromBeanList( bundle.getBeansToBeInsertedInOrder(), events );
        return events;
    }

    public ChangedBeans getChangedBeans() {
      return _changedBeans;
    }
    /**
     * @return an array of the custom bean event descriptors associated with the current exec context
     */
    public EventDescriptor[] getCustomBeanEvents() {
        // Returns a fresh array on each call; changing it does not touch the stored list.
        return (EventDescriptor[]) _customBeanEvents.toArray( new EventDescriptor[ _customBeanEvents.size() ] );
    }

    /**
     * @return the currently active EntityBundle
     */
    public EntityBundle getBundle() {
        return _bundle;
    }

    private static void removeEventsFromBeanList( List beans, List<EventDescriptor> eventDescriptors ) {
        int n = beans.size();
        for ( int i = 0; i < n; i++ ) {
            // Every element must be a BeanProxy, or a ClassCastException is thrown.
            BeanProxy bean = (BeanProxy) beans.get( i );
            if ( bean instanceof EventAwareBean ) {
                BeanEvent[] events = ( (EventAwareBean) bean ).getEvents();
                for ( BeanEvent event : events ) {
                    eventDescriptors.add( new EventDescriptor( event, (KeyableBean) bean ) );
                }
            }
            // Events are cleared on every bean after their descriptors are copied. A second call
            // over the same beans collects nothing.
            bean.clearEvents();
        }
    }
}
