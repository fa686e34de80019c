/*
 * Configures an ExitPoint: the target URL with {name} tokens, popup flag, window size and target,
 * logout flag, multi-cluster flag and HTTP method.
 */
package com.elnovio.pl.web.navigation;

public class ExitPointConfig extends LocationConfig
{
  public enum HttpMethod
  {
    GET,
    POST
  }
  
  private String _url;
  private boolean _popup;
  private boolean _logout;
  /**
   * ExitPoint adds a width or height popup feature only when the value is greater than zero.
   */
  private int _width;
  private int _height;
  private boolean _isMultiClusterNav;
  private String _target;
  private HttpMethod _method;

  public String getUrl()
  {
    return _url;
  }

  @Override
  public boolean isPopup()
  {
    return _popup;
  }

  public boolean isLogout()
  {
    return _logout;
  }
  
  public int getWidth()
  {
    return _width;
  }
  
  public int getHeight()
  {
    return _height;
  }

  public boolean isMultiClusterNav()
  {
    return _isMultiClusterNav;
  }

  public String getTarget()
  {
    return _target;
  }

  public HttpMethod getMethod()
  {
    // An unset method means GET, so ExitPoint appends unmatched parameters to the URL rather than
    // posting them.
    return _method != null ? _method : HttpMethod.GET;
  }
}
