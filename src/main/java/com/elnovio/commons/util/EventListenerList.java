package com.elnovio.commons.util;

import com.elnovio.util.ArgCheck;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.iterators.FilterIterator;

/**
 * A class that holds a list of EventListeners.  A single instance can be used
 * to hold all listeners (of any type) for the instance using the list.
 * Listeners of a particular type can be iterated with <code>iterator(Class)</code>.
 */
public class EventListenerList implements Serializable
{
  /**
   * Return the listener list.
   *
   * @return the list of listeners
   */
  public List getListenerList()
  {
    // Returns the live list, not a copy. Elements must be serializable for this object to
    // serialize.
    return _listenerList;
  }

  /**
   * Adds the listener to the list.
   *
   * @param l the listener to add
   */
  public void add( EventListener l )
  {
    ArgCheck.nonNull( l, "l" );
    // Duplicates are allowed, and iteration yields the listener once per add. remove drops only
    // the first occurrence.
    _listenerList.add( l );
  }

  /**
   * Removes the listener from the list.
   *
   * @param l the listener to remove
   */
  public void remove( EventListener l )
  {
    ArgCheck.nonNull( l, "l" );
    _listenerList.remove( l );
  }

  /* A single list of all the listeners contained in this list
   */
  private List _listenerList = new ArrayList();

  /**
   * Return a string representation of the EventListenerList.
   */
  public String toString()
  {
    String s = "EventListenerList: ";
    s += _listenerList.size() + " listeners: ";
    for ( Iterator it = _listenerList.iterator(); it.hasNext(); )
    {
      Object obj = it.next();
      s += " type " + obj.getClass().getName();
      s += " listener " + obj;
    }
    return s;
  }

  static class ClassPredicate implements Predicate
  {
    private Class _clazz;
    public ClassPredicate( Class clazz )
    {
      _clazz = clazz;
    }
    public boolean evaluate( Object input )
    {
      // isInstance also matches subclasses and implementers of the given type.
      return _clazz.isInstance( input );
    }
  }

  public Iterator iterator()
  {
    // Make a copy of the list first so that removals won't throw a co-modification exception
    return (new ArrayList( _listenerList ) ).iterator();
  }

  public Iterator iterator( Class clazz )
  {
    return new FilterIterator( iterator(), new ClassPredicate( clazz ) );
  }
}
