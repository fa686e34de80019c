/*
 * Stands in for a servlet container's context in smoke tests, with one synchronized map shared by
 * getAttribute, setAttribute, removeAttribute and getAttributeNames, so a value set under a name
 * is visible to all four until it is removed. The three log overloads print messages to standard
 * output and stack traces through printStackTrace, which writes to standard error. Every other
 * query answers with a fixed null, zero or false, and configuration calls change nothing, so no
 * call order matters.
 */
package com.elnovio.pl.web.internaltools.smoketest;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterRegistration;
import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRegistration;
import javax.servlet.SessionCookieConfig;
import javax.servlet.SessionTrackingMode;
import javax.servlet.descriptor.JspConfigDescriptor;

/**
 * Smoke-test ServletContext that only stores attributes and logs to standard output. Every other
 * lookup returns null or zero, and registrations (servlets, filters, listeners) are ignored.
 */
public class ServletContextMock implements ServletContext
{
  /**
   * Synchronized so attributes can be read and written from several threads.
   */
  private final Map _mapAttributes =  Collections.synchronizedMap(new HashMap());

  /**
   * Returns null for every path, so a caller that uses the result without checking it gets a
   * NullPointerException.
   */
  public ServletContext getContext(String s)
  {
    return null;
  }

  public int getMajorVersion()
  {
    return 0;
  }

  public int getMinorVersion()
  {
    return 0;
  }

  public String getMimeType(String s)
  {
    return null;
  }

  /**
   * Null rather than an empty set, so iterating the result throws instead of doing nothing.
   */
  public Set getResourcePaths(String s)
  {
    return null;
  }

  public URL getResource(String s) throws MalformedURLException
  {
    return null;
  }

  public InputStream getResourceAsStream(String s)
  {
    return null;
  }

  public RequestDispatcher getRequestDispatcher(String s)
  {
    return null;
  }

  public RequestDispatcher getNamedDispatcher(String s)
  {
    return null;
  }

  public Servlet getServlet(String s) throws ServletException
  {
    return null;
  }

  /**
   * Null rather than an empty enumeration, as with getServletNames below.
   */
  public Enumeration getServlets()
  {
    return null;
  }

  public Enumeration getServletNames()
  {
    return null;
  }

  public void log(String s)
  {
    System.out.println(s);
  }

  /**
   * The trace goes to standard error before the message goes to standard output, so the two
   * streams can appear out of order; a null exception throws before anything is printed.
   */
  public void log(Exception e, String s)
  {
    e.printStackTrace();
    System.out.println(s);
  }

  /**
   * Here the message is printed first, so with a null throwable the message still appears and then
   * a NullPointerException is thrown.
   */
  public void log(String s, Throwable throwable)
  {
    System.out.println(s);
    throwable.printStackTrace();
  }

  public String getRealPath(String s)
  {
    return null;
  }

  public String getServerInfo()
  {
    return null;
  }

  public String getInitParameter(String s)
  {
    return null;
  }

  public Enumeration getInitParameterNames()
  {
    return null;
  }

  /**
   * The backing HashMap accepts a null key, so getAttribute(null) returns whatever
   * setAttribute(null, x) stored instead of throwing.
   */
  public Object getAttribute(String s)
  {
    return _mapAttributes.get(s);
  }

  public Enumeration getAttributeNames()
  {
    // Copies the keys into a new set, so the enumeration does not change or fail when attributes
    // are set or removed while it is walked.
    return Collections.enumeration( new HashSet( _mapAttributes.keySet() ) );
  }

  /**
   * A null value is stored as an entry: after setAttribute("a", null), getAttribute("a") returns
   * null as for an unknown name, yet "a" still appears in getAttributeNames.
   */
  public void setAttribute(String s, Object o)
  {
    _mapAttributes.put( s, o );
  }

  /**
   * Removing a name that was never set leaves the map unchanged.
   */
  public void removeAttribute(String s)
  {
    _mapAttributes.remove( s );
  }

  public String getServletContextName()
  {
    return null;
  }

  public String getContextPath()
  {
    return null;
  }

  public int getEffectiveMajorVersion()
  {
    return 0;
  }

  public int getEffectiveMinorVersion()
  {
    return 0;
  }

  /**
   * Nothing is stored, so getInitParameter still returns null afterwards.
   */
  public boolean setInitParameter(String s, String s1)
  {
    return false;
  }

  /**
   * Every addServlet and addFilter overload returns null, so chaining mapping calls on the result
   * throws a NullPointerException.
   */
  public ServletRegistration.Dynamic addServlet(String s, String s1)
  {
    return null;
  }

  public ServletRegistration.Dynamic addServlet(String s, Servlet servlet)
  {
    return null;
  }

  public ServletRegistration.Dynamic addServlet(String s, Class<? extends Servlet> aClass)
  {
    return null;
  }

  public <T extends Servlet> T createServlet(Class<T> aClass) throws ServletException
  {
    return null;
  }

  public ServletRegistration getServletRegistration(String s)
  {
    return null;
  }

  public Map<String, ? extends ServletRegistration> getServletRegistrations()
  {
    return null;
  }

  public FilterRegistration.Dynamic addFilter(String s, String s1)
  {
    return null;
  }

  public FilterRegistration.Dynamic addFilter(String s, Filter filter)
  {
    return null;
  }

  public FilterRegistration.Dynamic addFilter(String s, Class<? extends Filter> aClass)
  {
    return null;
  }

  public <T extends Filter> T createFilter(Class<T> aClass) throws ServletException
  {
    return null;
  }

  public FilterRegistration getFilterRegistration(String s)
  {
    return null;
  }

  public Map<String, ? extends FilterRegistration> getFilterRegistrations()
  {
    return null;
  }

  public SessionCookieConfig getSessionCookieConfig()
  {
    return null;
  }

  /**
   * The given modes are dropped; both session tracking getters keep returning null.
   */
  public void setSessionTrackingModes(Set<SessionTrackingMode> set)
  {
  }

  public Set<SessionTrackingMode> getDefaultSessionTrackingModes()
  {
    return null;
  }

  public Set<SessionTrackingMode> getEffectiveSessionTrackingModes()
  {
    return null;
  }

  /**
   * Listeners are discarded, so none of them is ever notified.
   */
  public void addListener(String s)
  {
  }

  public <T extends EventListener> void addListener(T t)
  {
  }

  public void addListener(Class<? extends EventListener> aClass)
  {
  }

  public <T extends EventListener> T createListener(Class<T> aClass) throws ServletException
  {
    return null;
  }

  public JspConfigDescriptor getJspConfigDescriptor()
  {
    return null;
  }

  public ClassLoader getClassLoader()
  {
    return null;
  }

  public void declareRoles(String... strings)
  {
  }

  public String getVirtualServerName()
  {
    return null;
  }
}
