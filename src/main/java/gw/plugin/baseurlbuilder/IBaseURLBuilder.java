/*
 * Declares a plugin contract that derives two base URL strings, one for the application and one
 * for the page, from an incoming HttpServletRequest.
 */
package gw.plugin.baseurlbuilder;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

import javax.servlet.http.HttpServletRequest;

@PublishInGosu
public interface IBaseURLBuilder extends InternalPlugin
{
  @Scriptable
  public String getApplicationBaseURL(HttpServletRequest request);

  @Scriptable
  public String getPageBaseURL(HttpServletRequest request);
}
