/*
 * Provides an in-memory HttpSession for smoke tests, backed by a ServletContextMock. Attributes
 * live in one synchronized map, and each attribute method and its legacy value counterpart read or
 * write that same map. Identity and timing methods return fixed values, and the session never
 * reports itself as new.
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
   * Shared by both the attribute methods and the legacy value methods, so a value stored through
   * either pair can be read back through the other.
   */
  private final Map _attributes = Collections.synchronizedMap( new HashMap() );
  private final ServletContext _context;
  
  public SmokeTestSessionMock()
  {
    _context = new ServletContextMock();
  }

  public long getCreationTime()
  {
    return 0L;
  }

  public String getId()
  {
    // Every instance reports this same constant id.
    return "0x2a";
  }

  public long getLastAccessedTime()
  {
    return 0L;
  }

  public ServletContext getServletContext()
  {
    return _context;
  }

  /**
   * The interval is discarded, so getMaxInactiveInterval always returns 0.
   */
  public void setMaxInactiveInterval( int i )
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

  public Object getAttribute( String s )
  {
    return _attributes.get( s );
  }

  public Object getValue( String s )
  {
    return _attributes.get( s );
  }

  public Enumeration getAttributeNames()
  {
    return Collections.enumeration( _attributes.keySet() );
  }

  public String[] getValueNames()
  {
    // The array is sized to the key set, so it is filled in place with no extra copy.
    return (String[]) _attributes.keySet().toArray( new String[ _attributes.keySet().size() ] );
  }

  public void setAttribute( String s, Object o )
  {
    _attributes.put( s, o );
  }

  public void putValue( String s, Object o )
  {
    _attributes.put( s, o );
  }

  public void removeAttribute( String s )
  {
    _attributes.remove( s );
  }

  public void removeValue( String s )
  {
    _attributes.remove( s );
  }

  public void invalidate()
  {
    // Invalidation only clears the attributes, and the session can still be used afterwards.
    _attributes.clear();
  }

  public boolean isNew()
  {
    return false;
  }
}
