package com.elnovio.pl.web.render.html;

import com.elnovio.pl.system.dependency.PLDependencies;

import gw.plugin.baseurlbuilder.IBaseURLBuilder;

import javax.servlet.http.HttpServletRequest;

/**
 * Gives the base URLs of the application. A registered IBaseURLBuilder plugin builds them;
 * without one they are built from the request itself. The builder is looked up once, until reset.
 */
public class BaseURLBuilderImpl implements IBaseURLBuilder
{
  private static volatile IBaseURLBuilder _instance;

  public static IBaseURLBuilder getInstance()
  {
    if( _instance == null )
    {
      IBaseURLBuilder plugin = PLDependencies.getPluginConfig() == null ? null : PLDependencies.getPluginConfig().getPlugin( IBaseURLBuilder.class );
      _instance = plugin != null ? plugin : new BaseURLBuilderImpl();
    }
    return _instance;
  }

  public static void reset()
  {
    _instance = null;
  }

  /**
   * @return the scheme, host, port and context path of the request, with no trailing slash
   */
  public String getApplicationBaseURL( HttpServletRequest request )
  {
    return request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + request.getContextPath();
  }

  /**
   * @return the application base URL followed by the servlet path of the request
   */
  public String getPageBaseURL( HttpServletRequest request )
  {
    return getApplicationBaseURL( request ) + request.getServletPath();
  }
}
