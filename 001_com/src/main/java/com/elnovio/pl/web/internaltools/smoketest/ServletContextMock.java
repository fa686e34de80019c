package com.elnovio.pl.web.internaltools.smoketest;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

/**
 * Smoke-test ServletContext that only stores attributes and logs to standard output. Every other
 * lookup returns null or zero.
 */
public class ServletContextMock implements ServletContext
{
  /**
   * Synchronized so attributes can be read and written from several threads.
   */
  private final Map _mapAttributes =  Collections.synchronizedMap(new HashMap());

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

  public void log(Exception e, String s)
  {
    e.printStackTrace();
    System.out.println(s);
  }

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

  public void setAttribute(String s, Object o)
  {
    _mapAttributes.put( s, o );
  }

  public void removeAttribute(String s)
  {
    _mapAttributes.remove( s );
  }

  public String getServletContextName()
  {
    return null;
  }
}
