package com.elnovio.pl.system.integration.messaging.events;

import com.elnovio.commons.util.AbstractLogEnabled;
import com.elnovio.logging.LoggerCategory;
import com.elnovio.pl.system.entity.BeanEvent;

import entity.KeyableBean;
import entity.MessageContext;

import gw.pl.persistence.core.Bundle;

import java.util.HashSet;
import java.util.Set;

/**
 * Represents an event.. mostly just a data holder
 */
public class EventDescriptor extends AbstractLogEnabled {
    /**
     * Convenience empty EventDescriptor[] to return instead of null, e.g. when no
     * events need to be returned, use EMPTY_ARRAY to avoid new Empty[] every time
     */
    public static final EventDescriptor[] EMPTY_ARRAY = new EventDescriptor[ 0 ];
    /**
     * Event Name, e.g. "create", "update", "remove" etc.
     */
    private String _eventName;
    /**
     * The topLevelObject for the event, the root object of the graphs
     * that will be serialized for the event.
     */
    private KeyableBean _topLevelObject;
    /**
     * Transient Beanevent, which may not be set if these
     * EventDescriptors are generated some other way, like event firing.
     * When an event has its own notion like afterRuleExecution and it
     * is set, those methods will be called.
     */
    private BeanEvent _beanEvent;
    /**
     * Which destination to which this event needs to be sent.
     * Default is BeanEvent.NO_TARGET_DESTINATION.
     */
    private int _destID = BeanEvent.NO_TARGET_DESTINATION;

    //----------------------------------------------------------------------
    //----------------------          CONSTRUCTORS             -------------
    //----------------------------------------------------------------------

    /**
     * Constructs new EventDescriptor.
     *
     * @param eventName      The event name
     * @param topLevelObject The top level object.
     */
    public EventDescriptor( String eventName, KeyableBean topLevelObject ) {
      super( LoggerCategory.MESSAGING );
      _eventName = eventName;
      _topLevelObject = topLevelObject;
      // Changed fields are gathered only when debug logging is on, because collecting them walks
      // the owned arrays. A null top-level object logs an empty set instead.
      if( getLogger().isDebugEnabled() ) {
        Set changedFields;
        if( topLevelObject != null ) {
          changedFields = topLevelObject.getChangedFields();
        }
        else {
          changedFields = new HashSet();
        }

        // toString() reads _eventName and _topLevelObject, so both must be assigned before this
        // line. _destID is not part of the text.
        getLogger().debug( "Creating event " + toString() + ", modifiedFields = " + changedFields );
      }
    }

    /**
     * Constructs new EventDescriptor.
     *
     * @param event          The BeanEvent.
     * @param topLevelObject The top level object.
     */
    public EventDescriptor( BeanEvent event, KeyableBean topLevelObject ) {
      // event must be non-null, since its name is read first. The delegated constructor logs
      // before _destID and _beanEvent are set.
      this( event.getEventName(), topLevelObject );
      // Copying the bean event's destination narrows this event to that one destination. Without
      // it, the NO_TARGET_DESTINATION default sends it to every destination.
      _destID = event.getDestID();
      _beanEvent = event;
    }

    //----------------------------------------------------------------------
    //----------------------------        METHODS             --------------
    //----------------------------------------------------------------------

    /**
     * Gets the name of the Event.
     *
     * @return The Event Name.
     */
    public String getEventName() {
      return _eventName;
    }

    /**
     * Gets the toplevel event object..
     *
     * @return The top level object for the event.
     */
    public KeyableBean getTopLevelObject() {
      return _topLevelObject;
    }

    /**
     * Save off data from the BeanEvent transient event into the context, if the
     * beanEvent was set in the constructor.
     *
     * @param context The context in which to add the bean to the event.
     */
    public void addToContext( MessageContext context ) {
      // Descriptors built from only a name have no bean event, so this does nothing for them. The
      // same holds for afterRuleExecution.
      if( _beanEvent != null ) {
        _beanEvent.addToContext( context );
      }
    }

    /**
     * Called after the rule gets executed. If the beanEvent was set in the
     * constructor, then have it's afterRuleExecution be called.
     *
     * @param eventBundle the current eventBundle, may be null
     */
    public void afterRuleExecution( Bundle eventBundle ) {
      if( _beanEvent != null ) {
        _beanEvent.afterRuleExecution( eventBundle );
      }
    }

    /**
     * Should this event be sent to the given destination.
     *
     * @param destID the destination to check.
     * @return true if the event should be sent to the given destination.
     */
    public boolean shouldFireForDestination( int destID ) {
      // NO_TARGET_DESTINATION works as a wildcard that matches any destID. Otherwise only an exact
      // match passes. For example, _destID 5 fires for destination 5 and is skipped for 7.
      return _destID == BeanEvent.NO_TARGET_DESTINATION || _destID == destID;
    }

    /**
     * To String method.
     */
    public String toString() {
      StringBuffer desc = new StringBuffer( "Event: '" );
      desc.append( _eventName );
      desc.append( "' (" );

      // A null top-level object is allowed and prints a placeholder instead of type:id.
      if( _topLevelObject != null ) {
        desc.append( _topLevelObject.getIntrinsicType().getName() );
        desc.append( ":" );
        desc.append( _topLevelObject.getId() );
      }
      else {
        desc.append( "No Toplevel Object!" );
      }
      desc.append( ")" );
      return desc.toString();
    }
}
