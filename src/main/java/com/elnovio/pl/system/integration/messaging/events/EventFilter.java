package com.elnovio.pl.system.integration.messaging.events;

import com.elnovio.commons.entity.Key;
import com.elnovio.logging.LoggerCategory;
import com.elnovio.pl.system.integration.messaging.config.DestinationConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * base filter for event descriptors. This handles filtering based on the
 * destination. Subclasses can extend filtering functionality to include
 * filtering based on other criteria.
 */
public class EventFilter {
    //keep track of the filtered events for this destination
    protected List _events;
    //the original event descriptors
    protected final EventDescriptor[] _originalEventDescriptors;
    //keep track of what destination or rule set we are for.
    protected final int destinationID;
    private final DestinationConfig _destination;
    private static final LoggerCategory LOGGER = new LoggerCategory(LoggerCategory.MESSAGING, "Events");

    /**
     * destination must be non-null, and its ID is cached in destinationID.
     * originalEventDescriptors and every element in it must be non-null, because each element is
     * called during extraction.
     */
    public EventFilter( DestinationConfig destination, EventDescriptor[] originalEventDescriptors ) {
      _destination = destination;
      _originalEventDescriptors = originalEventDescriptors;
      _events = null;
      destinationID = _destination.getDestID();
    }

    /**
     * do all filtering.. this method gets called
     *
     * @return filtered events.
     */
    public EventDescriptor[] filterEvents() {
      // Order matters. The product hook sees _events only after destination filtering, and
      // ordering then runs on whatever the hook leaves in _events. _events stays null until
      // extraction runs.
      extractEventsForDestination();
      filterEventsForProduct();

      return getFilteredEventsInDestinationOrder();
    }

    /**
     * hook for products to filter events based on business logic.
     */
    protected void filterEventsForProduct() {
      //hook for products to filter events
    }

    /*==========================================================================
     *                  private implementation details follow..
     *========================================================================*/
    /**
     * filter the events to be only for this destination
     */
    private void extractEventsForDestination() {
      // filter events to only include those for our destination
      _events = new ArrayList();
      for( int i = 0; i < _originalEventDescriptors.length; i++ ) {
        EventDescriptor eventDescriptor = _originalEventDescriptors[ i ];

        if( eventDescriptor.shouldFireForDestination( _destination.getDestID() ) ) {
          _events.add( eventDescriptor );
          logToDebug( "extractEventsForDestination INCLUDED", eventDescriptor );
        }
        else {
          logToDebug( "extractEventsForDestination excluded", eventDescriptor );
        }
      }
    }

    /**
     * Get the filtered events in destination order, e.g. in the same order
     * as listed in the destination config file.
     *
     * @return filtered events in destination order
     */
    private EventDescriptor[] getFilteredEventsInDestinationOrder() {
      // now include the events in destination order.
      List result = new ArrayList();
      // first filter and sort by event name (not including duplicates)
      List eventNames = new ArrayList( getEventNamesForEvents( _events ) );
      // Only the distinct names are sorted. Events that share a name keep their relative order
      // from _events. For example, [update A, create B, update C] with create before update gives
      // [create B, update A, update C].
      Collections.sort( eventNames, _destination.getEventNameComparator() );

      /*
       * then for each registered event name, in the sorted order, add its
       * events to the filtered list.
       */
      for( int i = 0; i < eventNames.size(); i++ ) {
        String orderedEventName = (String) eventNames.get( i );

        // Names the destination has not registered are dropped here, even though they passed
        // destination filtering. The result can therefore be shorter than _events.
        if( _destination.isEventNameRegistered( orderedEventName ) ) {
          // Each name rescans every event, so the cost is names × events.
          for( int j = 0; j < _events.size(); j++ ) {
            EventDescriptor eventDescriptor = (EventDescriptor) _events.get( j );

            if( eventDescriptor.getEventName().equals( orderedEventName ) ) {
              // include the event
              logToDebug( "getFilteredEventsInDestinationOrder INCLUDED", eventDescriptor );
              result.add( eventDescriptor );
            }
          }
        }
      }

      if( LOGGER.isDebugEnabled() ) {
        LOGGER.debug( "EventFilter (dest " + destinationID + "): getFilteredEventsInDestinationOrder started with " +
              _events.size() + " events and filtered down to " +
              result.size() );
      }

      return (EventDescriptor[]) result.toArray( new EventDescriptor[ result.size() ] );
    }

    /**
     * get all of the event names for the given list of events.
     *
     * @param events list of EventDescriptors
     * @return Set of all the event names
     */
    static Set getEventNamesForEvents( List events ) {
      // The HashSet removes duplicate names and has no order. The caller sorts the names
      // afterwards.
      Set result = new HashSet();

      for( Iterator iterator = events.iterator(); iterator.hasNext(); ) {
        EventDescriptor eventDescriptor = (EventDescriptor) iterator.next();
        final String eventName = eventDescriptor.getEventName();
        result.add( eventName );

      }
      return result;
    }

    /* logging convenience methods.. */

    protected void logToDebug( String message, EventDescriptor ed ) {
      if( LOGGER.isDebugEnabled() ) {
        LOGGER.debug( "EventFilter (dest " + destinationID + "): " + message + " " + ed );
      }
    }

    /**
     * This overload is for subclasses that log by key rather than by descriptor.
     */
    protected void logToDebug( String message, Key key ) {
      if( LOGGER.isDebugEnabled() ) {
        LOGGER.debug( "EventFilter (dest " + destinationID + "): " + message + " " + key );
      }
    }
}
