package com.elnovio.pl.web.navigation;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.auth.LoginHelper;
import com.elnovio.pl.web.navigation.screen.ScreenWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.render.html.JavaScriptRenderUtil;

import java.io.Writer;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;

/**
 * A location that leaves the application by pointing the parent window, or a new popup window, at
 * a configured URL built from its ExitPointParameter children.
 */
public class ExitPoint extends Location {
  public ExitPoint( ExitPointConfig config ) {
    super( config );
  }

  public boolean shouldForcePush() {
    return true;
  }

  /**
   * Overridden here to perform the logout with an action and to go() directly to an
   * ExitPoint. If the ExitPoint is not a 'logout', call the super's method to handle
   * completely.
   */
  protected void doGoOrPush( Destination destination, boolean push, NavigationStackManager navigator ) {
    // Only a pushed logout exit point logs out here. A plain go, or any non-logout exit point, is
    // handled entirely by Location.
    if ( push && isLogout() ) {
      //Perform the logout.
      LoginHelper loginHelper = new LoginHelper();
      loginHelper.logout( null );   //No data change listeners, not needed for logout

      //Go directly to the ExitPoint
      PLDependencies.getNavigator().go( destination );
    } else {
      super.doGoOrPush( destination, push, navigator );
    }
  }

  public void render( RenderContext context ) {
    String redirectURL = getURLWithParameters();

    Writer out = context.getOut();

    HTMLRenderUtil.printStartTag( out, "html" );

    // Write a JavaScript clause to redirect to the front page or pop up a window
    JavaScriptRenderUtil.printJavaScriptStart( out );
    writeRedirectionJS( context, redirectURL );
    JavaScriptRenderUtil.printJavaScriptEnd( out );

    HTMLRenderUtil.printEndTag( out, "html" );

    // do this after the redirection is rendered because it alters the state of the last location
    if ( !isLogout() ) {
      Location top = PLDependencies.getNavigator().getTopLocation();
      // The redirect is written while this exit point is still the top location. cancelChanges
      // then changes that state, so it has to come after.
      assert this == top : "Expected top location to be \"" + this + "\" but got \"" + top + "\"";
      cancelChanges();

      if ( isPopup() ) {
        // re-render the location now on top of the stack
        PLDependencies.getNavigator().getTopLocation().render( context );
      }
    }
  }

  protected boolean isNotifyBaseLocationOnPop() {
    return false;
  }

  ////////////////////////////////////////////////////////////////////////
  //////////////////////////  Property accessors  ////////////////////////
  ////////////////////////////////////////////////////////////////////////

  private boolean isLogout() {
    return getExitPointConfig().isLogout();
  }

  //////////////////////////  Helper Methods  /////////////////////////////

  private void writeRedirectionJS( RenderContext context, String redirectURL ) {
    // replace() swaps the parent page without adding a history entry, so Back does not return to
    // the exit point.
    if ( !isPopup() ) {
      context.write( "window.parent.location.replace(" );
      context.write( JavaScriptRenderUtil.stringLiteral( redirectURL ) );
      context.write( ");\n" );
    } else {
      StringBuffer features = new StringBuffer();
      int width = getExitPointConfig().getWidth();
      // With width 400 and height 300 this gives "width=400,height=300,scrollbars=yes". With
      // neither set it gives ",resizable=yes,scrollbars=yes", leading comma included.
      if ( width > 0 ) {
        features.append( "width=" ).append( width );
      }
      int height = getExitPointConfig().getHeight();
      if ( height > 0 ) {
        features.append( ",height=" ).append( height );
      }
      if ( features.length() <= 0 ) {
        // make it resizable if we don't have fixed dimensions
        features.append( ",resizable=yes" );
      }
      // make it scrollable regardless
      features.append( ",scrollbars=yes" );
      // The popup script defines exitPoint() and calls it at once, so the window opens as the page
      // loads.
      context.write( "function exitPoint() {\n" );
      context.write( "  var w = window.open(" + JavaScriptRenderUtil.stringLiteral( redirectURL ) + ", " );
      context.write( JavaScriptRenderUtil.stringLiteral( getTargetWindowName() ) );
      context.write( ", '" + features.toString() + "');\n" );
      context.write( "  w.focus();\n" );
      context.write( "}\n" );
      context.write( "exitPoint();\n" );
    }
  }

  private String getTargetWindowName() {
    String target = getExitPointConfig().getTarget();
    // A null or empty target becomes "_blank", so each use opens a new window.
    return StringUtils.isEmpty( target ) ? "_blank" : target;
  }

  public boolean isPopup() {
    return getExitPointConfig().isPopup();
  }

  protected String getURLWithParameters() {
    String result = getExitPointConfig().getUrl();
    Iterator exitParams = iterateChildrenByType( ExitPointParameter.class );
    while ( exitParams.hasNext() ) {
      ExitPointParameter exitParam = (ExitPointParameter) exitParams.next();
      Object paramValue = exitParam.getValue();
      // String values are inserted as they are. Other values go through getEncodedParamValue.
      // Parameters are applied in child order.
      result = addParameterToUrl( result,
                                  exitParam.getUrlParam(),
                                  paramValue instanceof String ? (String) paramValue : exitParam.getEncodedParamValue() );
    }
    return result;
  }

  private String addParameterToUrl( String url, String paramName, String paramValue ) {
    String toReplace = '{' + paramName + '}';
    // Every occurrence is replaced. For example, "/a/{id}/{id}" with id=7 becomes "/a/7/7".
    if ( url.contains( toReplace ) ) {
      //replace param indicator with value. NULL will result in an empty
      //string as opposed to a mysterious "null" string in the result
      return StringUtils.replace( url, toReplace, paramValue == null ? "" : paramValue );
    }

    // Otherwise the parameter is appended. "/s" with q=x becomes "/s?q=x", and a further r=y adds
    // "&r=y". A null value adds the bare name: "/s?q".
    url = url + ( ( url.indexOf( '?' ) == -1 ) ? '?' : '&' );
    url = url + paramName;
    if ( paramValue != null ) {
      url = url + '=';
      url = url + paramValue;
    }

    return url;
  }

   public ScreenWidget getScreen() {
    return null;
  }

  public String getTitle() {
    // An exit point has no title. Any call fails.
    throw new UnsupportedOperationException();
  }

  private ExitPointConfig getExitPointConfig() {
    return (ExitPointConfig) getCompiledElement();
  }
}
