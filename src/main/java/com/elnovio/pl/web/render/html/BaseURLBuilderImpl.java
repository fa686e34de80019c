package com.elnovio.pl.web.render.html;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.plugins.PluginConfig;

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
      PluginConfig pluginConfig = PLDependencies.getPluginConfig();
      IBaseURLBuilder plugin = pluginConfig != null && pluginConfig.isPluginEnabled( IBaseURLBuilder.class ) ? pluginConfig.getPlugin( IBaseURLBuilder.class ) : null;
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
