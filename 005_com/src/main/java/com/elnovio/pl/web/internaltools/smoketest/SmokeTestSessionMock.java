/*
 * Stands in for a servlet HTTP session during smoke tests, keeping attributes in an in-memory map
 * and returning fixed values for id, times and timeout. The attribute methods and their older
 * value-named aliases read and write the same map, so an attribute set through one is seen through
 * the other.
 */
package com.elnovio.pl.web.internaltools.smoketest;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

public class SmokeTestSessionMock implements HttpSession {
  /**
   * Wrapped as a synchronized map so single get, put and remove calls from different threads are
   * serialized.
   */
  private final Map _attributes = Collections.synchronizedMap(new HashMap());
  private final ServletContext _context = new ServletContextMock();

  public long getCreationTime() {
    return 0;
  }

  public String getId() {
    return "0x2a";
  }

  public long getLastAccessedTime() {
    return 0;
  }

  public ServletContext getServletContext() {
    return _context;
  }

  /**
   * The requested timeout is ignored; getMaxInactiveInterval keeps returning 0.
   */
  public void setMaxInactiveInterval(int interval) {
    // No operation
  }

  public int getMaxInactiveInterval() {
    return 0;
  }

  public HttpSessionContext getSessionContext() {
    return null;
  }

  public Object getAttribute(String name) {
    return _attributes.get( name );
  }

  public Object getValue(String name) {
    return _attributes.get( name );
  }

  @SuppressWarnings({"JdkObsolete"})
  public Enumeration getAttributeNames() {
    return Collections.enumeration(_attributes.keySet());
  }

  public String[] getValueNames() {
    // The cast holds because keys enter the map only through the String-keyed setters.
    return (String[]) _attributes.keySet().toArray(new String[_attributes.keySet().size()]);
  }

  public void setAttribute(String name, Object value) {
    _attributes.put(name, value);
  }

  public void putValue(String name, Object value) {
    _attributes.put(name, value);
  }

  public void removeAttribute(String name) {
    _attributes.remove(name);
  }

  public void removeValue(String name) {
    _attributes.remove(name);
  }

  /**
   * Invalidating only clears the attributes; the session stays usable afterwards and keeps the
   * same id.
   */
  public void invalidate() {
    _attributes.clear();
  }

  public boolean isNew() {
    return false;
  }
}
