/*
 * Keeps an in-memory HttpSession for smoke tests: attributes live in a synchronized map, while the
 * identity, timing and timeout methods return fixed values (0, null or false) and
 * setMaxInactiveInterval does nothing. The value-named methods share the map with the attribute
 * methods, so an entry stored by putValue is returned by getAttribute and the reverse.
 */
package com.elnovio.pl.web.internaltools.smoketest;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

public class SmokeTestSessionMock implements HttpSession
{
  /**
   * Each get, put, remove and clear locks the map; because it is backed by a HashMap, a null name
   * or value is accepted.
   */
  private final Map _attributes = Collections.synchronizedMap( new HashMap() );
  private final ServletContext _context = new ServletContextMock();

  public long getCreationTime()
  {
    return 0;
  }

  public String getId()
  {
    return null;
  }

  public long getLastAccessedTime()
  {
    return 0;
  }

  public ServletContext getServletContext()
  {
    return _context;
  }

  public void setMaxInactiveInterval(int i)
  {
  }

  public int getMaxInactiveInterval()
  {
    return 0;
  }

  public HttpSessionContext getSessionContext()
  {
    return null;
  }

  public Object getAttribute(String s)
  {
    return _attributes.get( s );
  }

  public Object getValue(String s)
  {
    return _attributes.get( s );
  }

  public Enumeration getAttributeNames()
  {
    return Collections.enumeration( _attributes.keySet() );
  }

  public String[] getValueNames()
  {
    // Copies the current names into a fresh array; the cast holds because every key enters through
    // the String-named setters.
    return (String[]) _attributes.keySet().toArray( new String[0] );
  }

  public void setAttribute(String s, Object o)
  {
    _attributes.put( s, o );
  }

  public void putValue(String s, Object o)
  {
    _attributes.put( s, o );
  }

  public void removeAttribute(String s)
  {
    _attributes.remove( s );
  }

  public void removeValue(String s)
  {
    _attributes.remove( s );
  }

  public void invalidate()
  {
    // Only clears the attributes, so the mock stays usable and later setAttribute calls still
    // store values.
    _attributes.clear();
  }

  public boolean isNew()
  {
    return false;
  }
}
