package com.elnovio.pl.system.entity;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.pl.system.messaging.MessageContextBase;

public class BeanEvent
{

    /**
     * A shared, immutable array containing no BeanEvents.  To avoid unnecessary memory allocations, this
     * array should be used anywhere a custom array of BeanEvents can't be generated.
     */
    public final static BeanEvent[] EMPTY_ARRAY = new BeanEvent[0];



  /**
   * Marks an event that is not aimed at a particular destination. The one-argument constructor
   * uses it.
   */
  public static int NO_TARGET_DESTINATION = -1;


  private String _eventName;
  private int _destID;

  public BeanEvent( String eventName, int destID )
  {
    _eventName = eventName;
    _destID = destID;
  }


  public BeanEvent( String eventName)
  {
    this(eventName, NO_TARGET_DESTINATION);
  }


  public String getEventName()
  {
    return _eventName;
  }

  public int getDestID()
  {
    return _destID;
  }

  /**
   * Both hooks do nothing here, so subclasses override only the ones they need.
   */
  public void addToContext( MessageContextBase context )
  {
    // Do nothing
  }

  public void afterRuleExecution( EntityBundle bundle )
  {
    // Do nothing
  }

  /**
   * Example: name "Changed" with no destination prints as Event: 'Changed' (destID:-1).
   */
  public String toString()
  {
    StringBuffer desc = new StringBuffer();

    desc.append( "Event: '" );
    desc.append( _eventName );
    desc.append( "' (" );
    desc.append( "destID:" );
    desc.append( _destID );
    desc.append( ")" );

    return desc.toString();
  }

}
