/*
 * Turns a configured exit into a single client command. processExitPoint first either clears the
 * session cookie for a logout exit or cancels pending changes in this location's window. It then
 * builds the target URL from the configured URL and the child ExitPointParameter elements, and
 * returns a POPUP command or a REDIRECT command. A parameter whose {name} token appears in the URL
 * is substituted into it; otherwise it is appended to the query string for GET or gathered into
 * the POST body. Navigation to an exit point always force-pushes, and it renders no markup.
 */
package com.elnovio.pl.web.navigation;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Objects;
import com.google.common.collect.Maps;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.auth.LoginHelper;
import com.elnovio.pl.web.controller.WebRequestInfo;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.navigation.screen.ScreenWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.client.Command;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.ServletContext;
import javax.servlet.SessionCookieConfig;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

public class ExitPoint extends Location<ExitPointConfig>
{
  public ExitPoint( ExitPointConfig config )
  {
    super( config );
  }

  @Override
  public boolean shouldForcePush()
  {
    return true;
  }

  @Override
  protected void doGoOrPush( Destination destination, boolean push, NavigationStackManager navigator )
  {
    // Only pushing a logout exit logs out here; a plain go, or a push to a non-logout exit, takes
    // the inherited navigation path.
    if ( push && isLogout() )
    {
      // Log out of the session first, then go to the destination
      LoginHelper.logoutSession( PLDependencies.getWebController().getRequestInfo(), PLDependencies.getLoginManager(), false );
      PLDependencies.getNavigator().go( destination );
    }
    else
    {
      super.doGoOrPush( destination, push, navigator );
    }
  }

  @Override
  public HtmlPart render( RenderContext context )
  {
    return HtmlPart.EMPTY;
  }

  @Override
  protected boolean isNotifyBaseLocationOnPop()
  {
    return false;
  }

  public Command processExitPoint()
  {
    // A logout clears the cookie and skips cancelChanges; any other exit discards pending changes
    // inside this exit point's window, and does nothing when no navigator is available.
    if ( isLogout() )
    {
      WebRequestInfo requestInfo = PLDependencies.getWebController().getRequestInfo();
      clearSessionCookie( requestInfo.getRequestWrapper().getRequest().getServletContext(), requestInfo.getResponse() );
    }
    else
    {
      Navigator navigator = PLDependencies.getNavigator();
      if ( navigator != null )
      {
        navigator.executeInFrame( getWindow(), () ->
        {
          cancelChanges();
          return null;
        } );
      }
    }

    // getURLWithParameters fills this list as an output; it gains entries only for POST exits
    // whose parameters have no matching token in the URL.
    List<ExitPointParameter> parametersForPost = new ArrayList<>();
    String redirectURL = getURLWithParameters( parametersForPost );

    // The popup branch uses only the URL, so any collected POST parameters and the configured
    // method are dropped.
    if ( isPopup() )
    {
      return createPopupClientCmd( redirectURL, getTargetWindowName(), getPopupFeatures() );
    }

    return createRedirectClientCmd( redirectURL, parametersForPost );
  }

  private Command createPopupClientCmd( String url, String popupWindowName, String popupFeatures )
  {
    Map<String, Object> popupArgs = new HashMap<String, Object>();
    popupArgs.put( "url", url );
    popupArgs.put( "target", popupWindowName );
    popupArgs.put( "features", popupFeatures );
    return Command.POPUP.build( popupArgs );
  }

  private Command createRedirectClientCmd( String url, List<ExitPointParameter> parametersForPost )
  {
    Map<String, Object> redirectParams = new HashMap<String, Object>();
    redirectParams.put( "method", getExitPointConfig().getMethod().toString() );
    redirectParams.put( "url", url );
    redirectParams.put( "postParams", getParametersForPost( parametersForPost ) );
    // The flag travels as the string "true" or "false" rather than as a boolean.
    redirectParams.put( "isMultiClusterNav", String.valueOf( getExitPointConfig().isMultiClusterNav() ) );
    return Command.REDIRECT.build( redirectParams );
  }

  private void clearSessionCookie( ServletContext context, HttpServletResponse response )
  {
    // Clear the session cookie
    SessionCookieConfig scConfig = context.getSessionCookieConfig();
    String sessionCookieName = getSessionCookieName( scConfig );

    // An empty value with max age zero tells the browser to delete the cookie, which only takes
    // effect when the domain and path match the cookie it replaces.
    Cookie c = new Cookie( sessionCookieName, "" );

    if ( scConfig.getDomain() != null )
    {
      c.setDomain( scConfig.getDomain() );
    }

    if ( scConfig.getPath() != null )
    {
      c.setPath( scConfig.getPath() );
    }
    else
    {
      c.setPath( context.getContextPath() );
    }
    c.setMaxAge( 0 );
    c.setHttpOnly( scConfig.isHttpOnly() );
    c.setSecure( scConfig.isSecure() );

    response.addCookie( c );
  }

  @VisibleForTesting
  public static String getSessionCookieName( SessionCookieConfig scConfig )
  {
    // Uses the container's configured cookie name if set, otherwise the servlet default
    // "JSESSIONID".
    return ( String )Objects.firstNonNull( scConfig.getName(), "JSESSIONID" );
  }

  private boolean isLogout()
  {
    return getExitPointConfig().isLogout();
  }

  private String getPopupFeatures()
  {
    // For width 800 and height 600 this yields width=800, height=600 and scrollbars=yes joined by
    // commas, in HashMap order, which is unspecified. A size of zero or less is left out, and with
    // neither size present the result is an empty string with no scrollbars entry.
    Map<String, String> features = Maps.newHashMap();
    int width = getExitPointConfig().getWidth();
    if ( width > 0 )
    {
      features.put( "width", String.valueOf( width ) );
    }
    int height = getExitPointConfig().getHeight();
    if ( height > 0 )
    {
      features.put( "height", String.valueOf( height ) );
    }

    if ( !features.isEmpty() )
    {
      features.put( "scrollbars", "yes" );
    }

    return features.entrySet().stream().map( entry -> entry.getKey() + "=" + entry.getValue() ).collect( Collectors.joining( "," ) );
  }

  private String getTargetWindowName()
  {
    String target = getExitPointConfig().getTarget();
    // A null or empty target opens a new unnamed window.
    return StringUtils.isEmpty( target ) ? "_blank" : target;
  }

  public boolean isPopup()
  {
    return getExitPointConfig().isPopup();
  }

  @Override
  public ScreenWidget getScreen()
  {
    return null;
  }

  @Override
  public String getTitle()
  {
    throw new UnsupportedOperationException();
  }

  protected String getURLWithParameters( List<ExitPointParameter> parametersForPost )
  {
    String result = getExitPointConfig().getUrl();
    Iterator<ExitPointParameter> exitParams = childrenOfType( ExitPointParameter.class ).iterator();
    while ( exitParams.hasNext() )
    {
      ExitPointParameter exitParam = exitParams.next();
      String paramName = exitParam.getUrlParam();
      // A String value is inserted as is; any other value is URL-encoded first.
      String paramValue = exitParam.getStringOrEncodedParamValue();

      String toReplace = getTokenToReplace( paramName );
      if ( result.contains( toReplace ) )
      {
        result = StringUtils.replace( result, toReplace, paramValue == null ? "" : paramValue );
      }
      else if ( getExitPointConfig().getMethod() == ExitPointConfig.HttpMethod.GET )
      {
        result = addParameterToUrl( result, paramName, paramValue );
      }
      else
      {
        parametersForPost.add( exitParam );
      }
    }

    return result;
  }

  private String addParameterToUrl( String url, String paramName, String paramValue )
  {
    // Adds '?' before the first parameter and '&' before later ones. A null value leaves the bare
    // name, as in "p?flag".
    url += (url.indexOf( '?' ) == -1 ? '?' : '&');
    url += paramName;
    if ( paramValue != null )
    {
      url += '=' + paramValue;
    }
    return url;
  }

  private Map<String, String> getParametersForPost( List<ExitPointParameter> parametersForPost )
  {
    Map<String, String> paramMap = new HashMap<String, String>();
    // Entries with a null name are skipped, and a repeated name keeps the last value. Values here
    // come from raw getValue().toString(), not from the encoded form used in the URL.
    parametersForPost.stream()
      .filter( param -> param.getUrlParam() != null )
      .forEach( param -> paramMap.put( param.getUrlParam(),
                                       param.getValue() == null ? "" : param.getValue().toString() ) );
    return paramMap;
  }

  private String getTokenToReplace( String paramName )
  {
    return '{' + paramName + '}';
  }

  private ExitPointConfig getExitPointConfig()
  {
    return getConfig();
  }
}
