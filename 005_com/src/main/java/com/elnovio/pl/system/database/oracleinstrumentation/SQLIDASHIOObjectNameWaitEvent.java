package com.elnovio.pl.system.database.oracleinstrumentation;

import java.math.BigDecimal;

/**
 * A wait event aggregate at the SQLID level directly associated with a segment (index or object)
 */
public class SQLIDASHIOObjectNameWaitEvent
  extends SQLIDASHWaitEvent
{
  protected String _objectName;

  public SQLIDASHIOObjectNameWaitEvent( OracleQuery oracleQuery,
                                        String sessionState,
                                        ASHWaitClass waitClass,
                                        ASHWaitEvent event,
                                        BigDecimal dbTime,
                                        String objectName )
  {
    super( oracleQuery, sessionState, waitClass, event, dbTime );

    _objectName = objectName;
  }

  public String getObjectName()
  {
    return _objectName;
  }

  /**
   * The key groups and orders events by object name and wait event.
   */
  public Comparable getObjectNameWaitEventKey()
  {
    return new ObjectNameWaitEventKey( _objectName, getEvent() );
  }

  private static class ObjectNameWaitEventKey
  implements Comparable
  {
    private String _objectName;
    private ASHWaitEvent _waitEvent;

    ObjectNameWaitEventKey( String objectName,
                            ASHWaitEvent waitEvent )
    {
      _objectName = objectName;
      _waitEvent = waitEvent;
    }

    public String getObjectName()
    {
      return _objectName;
    }

    public ASHWaitEvent getWaitEvent()
    {
      return _waitEvent;
    }

    /**
     * Keys with a null object name sort before keys with a name. Keys with names are ordered by
     * name, then by wait event; keys without one by wait event alone.
     */
    public int compareTo( Object o )
    {
      ObjectNameWaitEventKey other = (ObjectNameWaitEventKey) o;

      if ( (  _objectName == null && other.getObjectName() == null ) ||
           (_objectName !=  null &&  other.getObjectName() != null )
         )
      {
        int nameComparison = _objectName == null ? 0 : _objectName.compareTo( other.getObjectName() );
        return nameComparison != 0 ? nameComparison : _waitEvent.compareTo( other.getWaitEvent() );
      }

      if ( _objectName == null )
      {
        return -1;
      }

      //otherwise,  _objectName != null and other.getObjectName() == null
      return 1;
    }

    @Override
    public int hashCode()
    {
      // A null object name contributes 0 to the hash.
      int objectNameHashCode = _objectName == null ? 0 : _objectName.hashCode();
      return _waitEvent.hashCode() + objectNameHashCode;
    }

    @Override
    public boolean equals( Object obj )
    {
      if ( this == obj )
      {
        return true;
      }
      if ( obj == null || getClass() != obj.getClass() )
      {
        return false;
      }

      ObjectNameWaitEventKey other = (ObjectNameWaitEventKey) obj;

      // Matches compareTo: equal when the names are equal (or both null) and the wait events are equal.
      if ( _objectName == null ? other.getObjectName() == null : _objectName.equals( other.getObjectName() ) )
      {
        return _waitEvent.equals( other.getWaitEvent() );
      }

      return false;
    }
  }
}
